/*
 * Builds the widget setup screen: a live demo of the widget, a horizontal strip of settings, and
 * one panel per setting (seek bars, and lists of fonts, themes and apps to run with the widget).
 * Each control writes a pending choice into the activity-scoped WidgetSetupViewModel. Observers on
 * its LiveData push every choice back into the preview, the bars and the lists. OK saves the
 * pending value of the open setting, with premium items gated. Close restores the saved value.
 * Both then reset the setting to NONE. onCreate must run before onViewCreated because it creates
 * the model and adapters that the view setup wires in.
 */
package ua.ralsalia.oratory.flow.setup

import android.app.Application
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import android.widget.ViewSwitcher

import com.transitionseverywhere.Slide
import com.transitionseverywhere.TransitionManager

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.noButton
import org.jetbrains.anko.okButton
import org.jetbrains.anko.yesButton

import ua.ralsalia.oratory.Constants
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.Font
import ua.ralsalia.oratory.Recommendation
import ua.ralsalia.oratory.Theme
import ua.ralsalia.oratory.flow.service.WidgetServiceKt
import ua.ralsalia.oratory.flow.widget.view.WidgetView
import ua.ralsalia.oratory.flow.widget.view.WidgetViewPresenterKt
import ua.ralsalia.oratory.util.AndroidUtils
import ua.ralsalia.oratory.util.PermissionUtils
import ua.ralsalia.oratory.util.ServiceUtils

/**
 * Inflates a layout using this group for layout params but without attaching it, which is how
 * RecyclerView item views must be created.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, this, false)

@Suppress("DEPRECATION")
class WidgetSetupActivityFragment : Fragment() {

  // Set in onCreate from the activity's ViewModelProviders, so it is the same instance
  // WidgetSetupActivity holds.
  private lateinit var model: WidgetSetupViewModel
  // A demo preview created in setupWidget and added to setup_container; the model observers drive
  // its text, size, speed, opacity, font and theme.
  private lateinit var widgetView: WidgetView

  // The four adapters are built in loadAdapters from onCreate, before onViewCreated attaches them
  // to their recyclers.
  private lateinit var settingsAdapter: SettingsAdapter
  private lateinit var fontsAdapter: FontsAdapter
  private lateinit var themesAdapter: ThemesAdapter
  private lateinit var recommendationsAdapter: RecommendationsAdapter

  // Mirrors model.isPremium and is false until the first value arrives. It gates premium saves in
  // handleOk and the premium badges in the font and theme rows.
  private var isPremium: Boolean = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    = inflater.inflate(R.layout.fragment_widget_setup, container, false)

  // observeViewModel comes last, after the preview, recyclers and bars that its observers touch
  // have been set up.
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupWidget()
    setupSettingsRecycler()
    setupFontsRecycler()
    setupThemeRecycler()
    setupRecommendationsRecycler()
    setupSizeBar()
    setupSpeedBar()
    setupOpacityBar()
    setupSetupInfo()

    // Run without overlay permission only asks for it. With the widget service already running it
    // only shows a toast. Otherwise it finishes the activity, opens the home screen, starts the
    // service with the current script text and, if an app other than None is chosen, launches that
    // app.
    view.findViewById<TextView>(R.id.btn_run).setOnClickListener {
      if (isOverlayPermissionGranted) {
        if (isServiceRunning) {
          Toast.makeText(context, getString(R.string.widget_is_on_close_it_first_to_run), Toast.LENGTH_SHORT).show()
        } else {
          activity?.finish()
          openHomeScreen()
          startService(model.getScript().value?.content)
          if (model.getSelectedRecommendation().value != Recommendation.None) {
            // The recommendation's market id string is also used as the package name to launch.
            openApp(model.getSelectedRecommendation().value?.marketId?.let { getStringResource(it) }!!)
          }
        }
      } else {
        askOverlayPermission()
      }
    }

    view.findViewById<AppCompatImageView>(R.id.btn_ok).setOnClickListener {
      handleOk()
    }

    view.findViewById<AppCompatImageView>(R.id.btn_cancel).setOnClickListener {
      handleClose()
    }

    view.findViewById<AppCompatButton>(R.id.btn_got_it).setOnClickListener {
      showSetupInfo(false)
    }

    // Starts on the controls panel rather than a setting panel.
    switchToSettingConfigurationPanel(false)

    // Needed so that onCreateOptionsMenu is called and the info item is added.
    setHasOptionsMenu(true)

    observeViewModel()
  }

  // Starts the launcher's home activity via ACTION_MAIN with CATEGORY_HOME, in a new task.
  private fun openHomeScreen() {
    val startMain: Intent = Intent(Intent.ACTION_MAIN)
    startMain.addCategory(Intent.CATEGORY_HOME)
    startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(startMain)

  }

  val isOverlayPermissionGranted: Boolean
    get() = PermissionUtils.isOverlayPermissionGranted(activity)

  // Checks whether a WidgetServiceKt instance is running. Both the Run button and startService
  // test it so that a second widget service is not started.
  val isServiceRunning: Boolean
    get() = ServiceUtils.isMyServiceRunning(WidgetServiceKt::class.java, activity)

  // Gets the package's launch intent from PackageManager, adds the launcher category and starts it
  // from the fragment's context.
  fun openApp(packageName: String) {
    val launchIntent = context?.packageManager?.getLaunchIntentForPackage(packageName)
    launchIntent?.addCategory(Intent.CATEGORY_LAUNCHER)
    context?.startActivity(launchIntent)
  }

  private fun showInstallDialog(recommendation: Recommendation) {
    context?.alert(getString(R.string.dialog_message_install_app), InstallDialogBuilder(this, recommendation))?.show()
  }

  private fun startService(text: String?) {
    if (isServiceRunning) return
    ServiceUtils.startWidgetService(activity, text)
  }

  // Slides the info panel in or out from the top. INVISIBLE keeps its layout space. Hiding the
  // panel records in the model that it has been shown, so setupSetupInfo will not show it again on
  // later visits.
  private fun showSetupInfo(show: Boolean) {
    TransitionManager.beginDelayedTransition(view as ViewGroup, Slide(Gravity.TOP))
    view!!.findViewById<RelativeLayout>(R.id.setup_info_panel).visibility = if (show) View.VISIBLE else View.INVISIBLE
    if (!show && !model.isSetupInfoShown()) model.setSetupInfoShown()
  }

  // Shows the info panel only until the user has dismissed it once.
  private fun setupSetupInfo() {
    showSetupInfo(!model.isSetupInfoShown())
  }

  override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
    inflater?.inflate(R.menu.menu_classic_teleprompter, menu)
  }

  // Only the info item is handled, by showing the info panel again; the call still falls through
  // to super.
  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when(item?.itemId) {
      R.id.info -> {
        showSetupInfo(true)
      }
    }

    return super.onOptionsItemSelected(item)
  }

  // Speed progress reaches the model unchanged. The observer adds SPEED_MIN_PROGRESS before
  // passing it to the preview, so bar position 0 means the lowest speed.
  private fun setupSpeedBar() {
    view!!.findViewById<SeekBar>(R.id.speed_bar).max = Constants.SPEED_MAX_PROGRESS
    view!!.findViewById<SeekBar>(R.id.speed_bar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
      override fun onStartTrackingTouch(p0: SeekBar?) { /* do nothing */ }
      override fun onStopTrackingTouch(p0: SeekBar?) { /* do nothing */ }
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, p2: Boolean) {
        // The third argument, which tells user drags from code changes, is ignored. When the
        // observer moves the bar, the new value goes back into the model too.
        model.selectTextSpeed(progress)
      }
    })
  }

  private fun setupSizeBar() {
    // The bar's positions 0..135 stand for the sizes 15..150: the size is the position plus the
    // lower bound.
    view!!.findViewById<SeekBar>(R.id.size_bar).max = Constants.SIZE_MAX_PROGRESS - Constants.SIZE_MIN_PROGRESS
    view!!.findViewById<SeekBar>(R.id.size_bar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
      override fun onStartTrackingTouch(p0: SeekBar?) { /* do nothing */ }
      override fun onStopTrackingTouch(p0: SeekBar?) { /* do nothing */ }
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, p2: Boolean) {
        // For example, bar position 10 selects size 25, and the size observer subtracts the same
        // bound to place the bar back at 10.
        model.selectTextSize(progress + Constants.SIZE_MIN_PROGRESS)
      }
    })
  }

  // Opacity progress goes to the model unchanged, from 0 to OPACITY_MAX; the preview reads it as a
  // percentage.
  private fun setupOpacityBar() {
    view!!.findViewById<SeekBar>(R.id.opacity_bar).max = Constants.OPACITY_MAX
    view!!.findViewById<SeekBar>(R.id.opacity_bar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
      override fun onStartTrackingTouch(p0: SeekBar?) { /* do nothing */ }
      override fun onStopTrackingTouch(p0: SeekBar?) { /* do nothing */ }
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, p2: Boolean) {
        model.selectOpacity(progress)
      }
    })
  }

  // All four recyclers are fixed-size horizontal strips. Each gets the adapter built in onCreate,
  // so these calls depend on loadAdapters having run.
  private fun setupSettingsRecycler() {
    view!!.findViewById<RecyclerView>(R.id.settings_list).setHasFixedSize(true)
    view!!.findViewById<RecyclerView>(R.id.settings_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false)
    view!!.findViewById<RecyclerView>(R.id.settings_list).adapter = settingsAdapter
  }

  private fun setupFontsRecycler() {
    view!!.findViewById<RecyclerView>(R.id.fonts_list).setHasFixedSize(true)
    view!!.findViewById<RecyclerView>(R.id.fonts_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false)
    view!!.findViewById<RecyclerView>(R.id.fonts_list).adapter = fontsAdapter
  }

  private fun setupThemeRecycler() {
    view!!.findViewById<RecyclerView>(R.id.color_styles_list).setHasFixedSize(true)
    view!!.findViewById<RecyclerView>(R.id.color_styles_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false)
    view!!.findViewById<RecyclerView>(R.id.color_styles_list).adapter = themesAdapter
  }

  private fun setupRecommendationsRecycler() {
    view!!.findViewById<RecyclerView>(R.id.recommendation_list).setHasFixedSize(true)
    view!!.findViewById<RecyclerView>(R.id.recommendation_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false)
    view!!.findViewById<RecyclerView>(R.id.recommendation_list).adapter = recommendationsAdapter
  }

  // Builds the preview in code and adds it to setup_container, centred, with a label above it and
  // a caption below it in white 14sp text.
  private fun setupWidget() {
    widgetView = WidgetView.getInstance(context!!, WidgetViewPresenterKt())
    // The id must be set before the label and caption rules refer to R.id.widget_view; otherwise
    // RelativeLayout could not place them relative to the preview.
    widgetView.id = R.id.widget_view
    widgetView.visibility = View.VISIBLE
    widgetView.demo = true

    val widgetParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

    val labelPreviewParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    labelPreviewParams.addRule(RelativeLayout.ABOVE, R.id.widget_view)
    // ALIGN_START and ALIGN_END exist only from API 17. ALIGN_LEFT and ALIGN_RIGHT are added on
    // every version, so older devices still line up with the preview.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      labelPreviewParams.addRule(RelativeLayout.ALIGN_START, R.id.widget_view)
    }
    labelPreviewParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.widget_view)
    // dip turns 8 dp into pixels for the screen density, giving 8 dp above and below the label.
    labelPreviewParams.setMargins(0, context!!.dip(8), 0, context!!.dip(8))

    val previewTextParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    previewTextParams.addRule(RelativeLayout.BELOW, R.id.widget_view)
    previewTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      previewTextParams.addRule(RelativeLayout.ALIGN_START, R.id.widget_view)
      previewTextParams.addRule(RelativeLayout.ALIGN_END, R.id.widget_view)
    }
    previewTextParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.widget_view)
    previewTextParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.widget_view)
    previewTextParams.setMargins(0, context!!.dip(8), 0, context!!.dip(8))

    val labelPreview = TextView(context)
    labelPreview.setTextColor(ContextCompat.getColor(context!!, R.color.white))
    labelPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    labelPreview.text = getString(R.string.widget_preview)

    val previewText = TextView(context)
    previewText.setTextColor(ContextCompat.getColor(context!!, R.color.white))
    previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    previewText.text = getString(R.string.widget_preview_text)

    widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT)

    view!!.findViewById<RelativeLayout>(R.id.setup_container).addView(widgetView, widgetParams)
    view!!.findViewById<RelativeLayout>(R.id.setup_container).addView(labelPreview, labelPreviewParams)
    view!!.findViewById<RelativeLayout>(R.id.setup_container).addView(previewText, previewTextParams)
  }



  // These observers follow the fragment's lifecycle and map model state onto the preview, the
  // bars, the panels and the lists. The adapters also add per-row observers on the activity's
  // lifecycle.
  private fun observeViewModel() {
    // A change in premium status rebinds the theme and font lists, so their premium badges appear
    // or disappear.
    model.isPremium.observe(this, Observer {
      isPremium = it ?: false
      themesAdapter.notifyDataSetChanged()
      fontsAdapter.notifyDataSetChanged()
    })

    model.getScript().observe(this, Observer { script ->
      script?.let { widgetView.setText(it.content) }
    })

    model.getSelectedTextSpeed().observe(this, Observer {
      // The model keeps the raw bar position, and the preview gets it shifted by
      // SPEED_MIN_PROGRESS.
      view!!.findViewById<SeekBar>(R.id.speed_bar).progress = it!!
      widgetView.changeSpeedOfText(it + Constants.SPEED_MIN_PROGRESS)
    })

    model.getSelectedTextSize().observe(this, Observer {
      // The model keeps the real text size, and the bar gets it minus SIZE_MIN_PROGRESS; for
      // example, size 25 places the bar at 10.
      widgetView.changeSizeOfText(it!!)
      view!!.findViewById<SeekBar>(R.id.size_bar).progress = it - Constants.SIZE_MIN_PROGRESS
    })

    model.getSelectedOpacity().observe(this, Observer {
      view!!.findViewById<SeekBar>(R.id.opacity_bar).progress = it!!
      widgetView.setOpacityInPercents(it)
    })

    // Any setting but NONE moves both switchers to their second child. NONE moves them back to the
    // first. The setting's title and icon fill the header. Each setting maps to a fixed flipper
    // child. Countdown, Mirroring and Margins reach the else branch, so the flipper keeps whatever
    // child it showed before.
    model.getSelectedSetting().observe(this, Observer {
      switchToSettingConfigurationPanel(it != Setting.NONE)
      switchToConfirmationPanel(it != Setting.NONE)
      view!!.findViewById<TextView>(R.id.config_title).setText(it!!.title)
      view!!.findViewById<AppCompatImageView>(R.id.config_icon).setImageResource(it.imageId)
      when(it) {
        Setting.TextSize -> {
          view!!.findViewById<ViewFlipper>(R.id.setting_flipper).displayedChild = 1
        }
        Setting.TextSpeed -> {
          view!!.findViewById<ViewFlipper>(R.id.setting_flipper).displayedChild = 2
          // Text speed is previewed by scrolling the demo text without end; handleOk and
          // handleClose both stop the scroll.
          widgetView.setInfiniteScroll(true)
          widgetView.playText(true)
        }
        Setting.RunWith -> {
          view!!.findViewById<ViewFlipper>(R.id.setting_flipper).displayedChild = 0
        }
        Setting.Font -> {
          view!!.findViewById<ViewFlipper>(R.id.setting_flipper).displayedChild = 3
        }
        Setting.ColorStyle -> {
          view!!.findViewById<ViewFlipper>(R.id.setting_flipper).displayedChild = 4
        }
        Setting.Opacity -> {
          view!!.findViewById<ViewFlipper>(R.id.setting_flipper).displayedChild = 5
        }
        else -> {}
      }
    })

    // Loads the typeface by the font's asset name string, then rebinds the font list so its
    // highlights and samples follow the new choice.
    model.getSelectedFont().observe(this, Observer { font ->
      widgetView.setFont(AndroidUtils.loadFont(context, getStringResource(font!!.fontId)))
      fontsAdapter.notifyDataSetChanged()
    })

    model.getSelectedTheme().observe(this, Observer { theme ->
      widgetView.setTheme(theme!!)
    })

    // Rebinds the app list and relabels the Run button. For None it shows the plain run label;
    // otherwise it appends "with" and the app's name.
    model.getSelectedRecommendation().observe(this, Observer { item ->
      recommendationsAdapter.notifyDataSetChanged()
      view!!.findViewById<TextView>(R.id.btn_run).text = if (Recommendation.None == item) {
        getStringResource(R.string.run_widget)
      } else "${getStringResource(R.string.run_widget)} ${getString(R.string.with)} ${getStringResource(item!!.nameId)}"
    })
  }

  // Child 1 shows while a setting is open, and child 0 shows otherwise.
  private fun switchToConfirmationPanel(show: Boolean) {
    view!!.findViewById<ViewSwitcher>(R.id.confirm_close_switcher).displayedChild = if (show) 1 else 0
  }

  private fun switchToSettingConfigurationPanel(show: Boolean) {
    view!!.findViewById<ViewSwitcher>(R.id.controls_settings_switcher).displayedChild = if (show) 1 else 0
  }

  // Saves the pending value of the open setting, then closes it by selecting NONE. If a premium
  // font or theme, or any opacity, is picked without premium, it shows the premium dialog and
  // returns early. The setting then stays open with its value unsaved. TextSpeed also stops the
  // endless preview scroll first.
  private fun handleOk() {
    model.getSelectedSetting().value?.let { setting ->
      when(setting) {
        Setting.TextSize -> model.saveSelectedTextSize()

        Setting.TextSpeed -> {
          widgetView.setInfiniteScroll(false)
          widgetView.playText(false)
          model.saveSelectedTextSpeed()
        }

        Setting.RunWith -> model.saveSelectedRecommendation()

        Setting.Font -> {
          if (model.getSelectedFont().value!!.premium) {
            if (isPremium) model.saveSelectedFont() else { showPremiumDialog(); return }
          } else model.saveSelectedFont()
        }

        Setting.Opacity -> {
          // Opacity needs premium whatever value is chosen, unlike fonts and themes, which need it
          // only for premium items.
          if (isPremium) model.saveSelectedOpacity() else { showPremiumDialog(); return }
        }

        Setting.ColorStyle -> {
          if (model.getSelectedTheme().value!!.premium) {
            if (isPremium) model.saveSelectedTheme() else { showPremiumDialog(); return }
          } else model.saveSelectedTheme()
        }

        else -> { }
      }
    }

    model.selectSetting(Setting.NONE)
  }

  private fun showPremiumDialog() {
    context?.alert(getString(R.string.dialog_message_premium_feature), PremiumDialogBuilder(this))?.show()
  }

  // Drops the pending choice by restoring the saved value of the open setting, then returns to
  // NONE. Unlike handleOk, it never checks premium, so closing always works.
  private fun handleClose() {
    model.getSelectedSetting().value?.let { setting ->
      when (setting) {
        Setting.TextSize -> model.selectSavedTextSize()

        Setting.TextSpeed -> {
          widgetView.setInfiniteScroll(false)
          widgetView.playText(false)
          model.selectSavedTextSpeed()
        }

        Setting.RunWith -> model.selectSavedRecommendation()

        Setting.Font -> model.selectSavedFont()

        Setting.ColorStyle -> model.selectSavedTheme()

        Setting.Opacity -> model.selectSavedOpacity()

        else -> { }
      }
    }

    model.selectSetting(Setting.NONE)
  }

  // Reports whether a package is installed, since getPackageInfo throws NameNotFoundException for
  // a missing package. Without a context the lookup is skipped and true is returned.
  private fun isPackageInstalled(packageName: String): Boolean {
    val packageManager = context?.packageManager
    try {
      packageManager?.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
      return false
    }
    return true
  }

  // sortedBy orders false before true and is stable, so apps keep their list order within each
  // group.
  private fun sortRecommendations(list: List<Recommendation>): List<Recommendation> {
    // Apps that are not installed come first
    return list.sortedBy { isPackageInstalled(getStringResource(it.marketId)) }
  }

  // Turns a string resource id into text through the fragment's resources; the dialog builders and
  // view holders call it as well.
  fun getStringResource(resId: Int): String = resources.getString(resId)

  // Returns the resource id that the context theme gives for selectableItemBackground. It is 0 if
  // there is no context or the attribute does not resolve.
  private fun getSelectableItemBackgroundResource(): Int {
    val outValue = TypedValue()
    context?.theme?.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    return outValue.resourceId
  }

  // The model is scoped to the activity rather than this fragment, so it is the one
  // WidgetSetupActivity created. loadAdapters must come after it because every adapter reads the
  // model's lists.
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val application: Application = activity!!.application
    val viewModelFactory = WidgetSetupViewModel.Factory(application)
    model = ViewModelProviders.of(activity as AppCompatActivity, viewModelFactory).get(WidgetSetupViewModel::class.java)
    loadAdapters()
  }

  // Each adapter's click callback only records a pending choice in the model; nothing is saved
  // until handleOk.
  private fun loadAdapters() {
    settingsAdapter = SettingsAdapter(model.settingsList, { setting -> model.selectSetting(setting) })
    fontsAdapter = FontsAdapter(model.fontsList) { font -> model.selectFont(font) }
    themesAdapter = ThemesAdapter(model.colorStylesList) { theme -> model.selectTheme(theme) }
    // Choosing None or an installed app selects it. A missing app opens the install dialog and
    // leaves the selection unchanged.
    recommendationsAdapter = RecommendationsAdapter(model.recommendationList) { item ->
      if ((Recommendation.None == item) or isPackageInstalled(getStringResource(item.marketId))) {
        model.selectRecommendation(item)
      } else {
        showInstallDialog(item)
      }
    }
  }

  // Opens the system overlay-permission screen only on Android M and later, and only when the
  // permission is missing. On older versions it does nothing.
  fun askOverlayPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
      startActivityForResult(PermissionUtils.createOverlayPermissionIntent(activity), 2121)
    }
  }

  // Binds each Setting to a strip item that sends taps to the listener; unlike the other lists, it
  // shows no selection state.
  inner class SettingsAdapter(private val items: List<Setting>, private val listener: (Setting) -> Unit): RecyclerView.Adapter<SettingViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder = SettingViewHolder(parent.inflate(R.layout.control_settings_item))
    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) { holder.bind(items[position], listener) }
    override fun getItemCount(): Int = items.size
  }

  // A font row counts as selected only when its Font is the very instance held in the model (===),
  // not just an equal one.
  inner class FontsAdapter(private val items: List<Font>, private val listener: (Font) -> Unit): RecyclerView.Adapter<FontViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder = FontViewHolder(parent.inflate(R.layout.item_font))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
      // Each bind adds an observer on the activity's lifecycle for this holder and position, which
      // re-highlights the row on every font change.
      model.getSelectedFont().observe(activity as AppCompatActivity, FontSelectionObserver(this, holder, position))
      holder.bind(items[position], isSelected(position), listener)
    }

    fun isSelected(position: Int) = items[position] === model.getSelectedFont().value
  }

  // Works like FontsAdapter over themes: identity decides the selection, and each bind adds a row
  // observer on the selected theme.
  inner class ThemesAdapter(private val items: List<Theme>, private val listener: (Theme) -> Unit): RecyclerView.Adapter<ThemeViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder = ThemeViewHolder(parent.inflate(R.layout.item_theme))
    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
      model.getSelectedTheme().observe(activity as AppCompatActivity, ThemeSelectionObserver(this, holder, position))
      holder.bind(items[position], isSelected(position), listener)
    }
    fun isSelected(position: Int) = items[position] === model.getSelectedTheme().value
    override fun getItemCount(): Int = items.size
  }

  // Works like FontsAdapter over recommendations. The click listener passed in decides between
  // selecting the app and offering to install it.
  inner class RecommendationsAdapter(private val items: List<Recommendation>, private val listener: (Recommendation) -> Unit): RecyclerView.Adapter<RecommendationViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendationViewHolder = RecommendationViewHolder(parent.inflate(R.layout.item_recommendation))
    override fun onBindViewHolder(holder: RecommendationViewHolder, position: Int) {
      model.getSelectedRecommendation().observe(activity as AppCompatActivity, RecommendationSelectionObserver(this, holder, position))
      holder.bind(items[position], isSelected(position), listener)
    }
    fun isSelected(position: Int) = items[position] === model.getSelectedRecommendation().value
    override fun getItemCount(): Int = items.size
  }

  inner class FontViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * A selected row gets a fully opaque background (alpha 255) and primary-coloured title and
     * sample text. Any other row gets alpha 20 and white text.
     */
    fun select(select: Boolean) {
      itemView.background.alpha = if (select) 255 else 20
      itemView.findViewById<TextView>(R.id.font_title).setTextColor(ContextCompat.getColor(context!!, if (select) R.color.primaryColor else R.color.white))
      itemView.findViewById<TextView>(R.id.font_sample).setTextColor(ContextCompat.getColor(context!!, if (select) R.color.primaryColor else R.color.white))
    }

    /**
     * Inside with(itemView), context is the item view's context. The premium badge shows only for
     * a premium font while the user lacks premium.
     */
    fun bind(item: Font, selected: Boolean, listener: (Font) -> Unit) = with(itemView){
      findViewById<TextView>(R.id.font_title).text = getStringResource(item.nameStringId)
      findViewById<TextView>(R.id.font_sample).typeface = AndroidUtils.loadFont(context, getStringResource(item.fontId))
      findViewById<AppCompatImageView>(R.id.font_premium_indicator).visibility = if (item.premium && !isPremium) View.VISIBLE else View.INVISIBLE
      select(selected)
      setOnClickListener(FontItemClickListener(this@FontViewHolder, item, selected, listener))
    }
  }

  inner class ThemeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    fun select(select: Boolean) {
      // Uses the same highlight as font rows: alpha 255 and a primary-coloured title when
      // selected, alpha 20 and a white title otherwise.
      itemView.background.alpha = if (select) 255 else 20
      itemView.findViewById<TextView>(R.id.color_style_title).setTextColor(ContextCompat.getColor(context!!, if (select) R.color.primaryColor else R.color.white))
    }

    /**
     * The sample text takes the theme's text colour. The circle is tinted with its background
     * colour through SRC_IN, which keeps the image's shape but replaces its colour.
     */
    fun bind(item: Theme, selected: Boolean, listener: (Theme) -> Unit) = with(itemView){
      findViewById<TextView>(R.id.color_style_title).text = getStringResource(item.nameStringId)
      findViewById<TextView>(R.id.color_sample).setTextColor(ContextCompat.getColor(findViewById<TextView>(R.id.color_sample).context, item.textColorId))
      findViewById<AppCompatImageView>(R.id.color_circle).setColorFilter(ContextCompat.getColor(context, item.backgroundColorId), PorterDuff.Mode.SRC_IN)
      findViewById<AppCompatImageView>(R.id.theme_premium_indicator).visibility = if (item.premium && !isPremium) View.VISIBLE else View.INVISIBLE
      select(selected)
      setOnClickListener(ThemeItemClickListener(this@ThemeViewHolder, item, selected, listener))
    }
  }


  inner class SettingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Fills the title and icon from the Setting's ids and attaches a listener that reports this
     * setting.
     */
    fun bind(item: Setting, listener: (Setting) -> Unit) = with(itemView){
      findViewById<TextView>(R.id.setting_title).setText(item.title)
      findViewById<AppCompatImageView>(R.id.setting_icon).setImageResource(item.imageId)
      setOnClickListener(SettingItemClickListener(item, listener))
    }
  }

  inner class RecommendationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    fun select(select: Boolean) {
      // Uses the same highlight as the other rows, applied to the app name.
      itemView.background.alpha = if (select) 255 else 20
      itemView.findViewById<TextView>(R.id.recommendation_name).setTextColor(ContextCompat.getColor(context!!, if (select) R.color.primaryColor else R.color.white))
    }
    /**
     * The installed badge checks PackageManager on every bind, using the market id string as the
     * package name, so it reflects installs made after the list was created.
     */
    fun bind(item: Recommendation, selected: Boolean, listener: (Recommendation) -> Unit) = with(itemView){
      findViewById<TextView>(R.id.recommendation_name).text = getStringResource(item.nameId)
      findViewById<AppCompatImageView>(R.id.recommendation_installed).visibility = if (isPackageInstalled(getStringResource(item.marketId))) View.VISIBLE else View.INVISIBLE
      findViewById<AppCompatImageView>(R.id.recommendation_icon).setImageResource(item.imageId)
      select(selected)
      setOnClickListener(RecommendationItemClickListener(this@RecommendationViewHolder, item, selected, listener))
    }
  }

}
