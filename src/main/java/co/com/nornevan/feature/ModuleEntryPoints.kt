/*
 * Holds the fully qualified class names of activities, each built on one shared package prefix, so
 * screens can be started by name through reflection, as MoniActivity does for the help screen. A
 * class renamed or moved without updating its string fails only at run time.
 */
package co.com.nornevan.feature

/**
 * Private, so only the names below expose it; changing it moves every target package at once.
 */
private const val basePackageName: String = "co.com.nornevan"

const val historyDetailName: String = "$basePackageName.main.dashboard.ui.history.detail.HistoryDetailActivity"
const val scoreActivityName: String = "$basePackageName.main.score.ScoreActivity"
const val homeActivityName: String = "$basePackageName.main.home.HomeActivity"
const val helpActivityName: String = "$basePackageName.help.HelpActivity"
const val personalDataActivityName: String = "$basePackageName.login.personal.PersonalDataActivity"
const val recoverPasswordActivityName: String = "$basePackageName.login.recovery.RecoverPasswordActivity"
const val loginActivityName: String = "$basePackageName.login.login.LoginActivity"
const val accountCreationActivityName: String = "$basePackageName.login.signup.AccountCreationActivity"
const val navigationActivityName: String = "$basePackageName.main.dashboard.MainNavigationActivity"
