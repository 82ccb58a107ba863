/*
 * Pairs a trash view, typed to its presenter, with a presenter that adds nothing to the base
 * contract.
 */
package ua.ralsalia.oratory.flow.widget.trash

import ua.ralsalia.oratory.core.interfaces.BasePresenter
import ua.ralsalia.oratory.core.interfaces.BaseView

interface TrashViewContract {

    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter
}
