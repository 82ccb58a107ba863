/*
 * Names four tutorial steps, declared in order from adding a script to continuing.
 */
package ua.ralsalia.oratory

enum class TutorialSteps {
    AddScript,
    ImportScript,
    SaveScript,
    ContinueWithScript
}
