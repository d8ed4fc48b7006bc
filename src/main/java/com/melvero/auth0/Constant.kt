/*
 * Gathers the string keys, default texts and identifiers that the auth0 and progressive-profiling
 * code share, so every reader and writer of a stored value, claim or action name uses one literal.
 * The values are plain storage keys, URI-shaped identifiers, |~ ~|-delimited expressions and
 * upper-case action names, and none is computed.
 */
package com.melvero.auth0

/**
 * The value is spelled UserCancelled although the name says CANCELED, so comparisons must go
 * through this constant rather than a retyped literal.
 */
const val USER_CANCELED = "UserCancelled"
const val SIGNUP = "Signup"
const val LOGIN = "Login"
const val AUTH0_EMAIL_VERIFICATION_TITLE_DEFAULT="Verify Email"
const val AUTH0_EMAIL_VERIFICATION_MESSAGE_DEFAULT="Check your email, verify your email and login again."
const val AUTH0_SCHEME = "auth0_scheme"
const val AUTH0_TAG = "Auth0"
const val MEMBER_ID_LINK = "https://pdisoftware.net/memberId"
const val PROGRAM_ID = "https://pdisoftware.net/programId"
const val FP_ACCOUNT_LINK = "https://pdisoftware.net/fpAccountId"
const val REFRESH_TOKEN = "RefreshToken"
const val AUTH0_ERROR = "Auth0Error"
const val AUTH0_ERROR_TITLE = "Auth0ErrorTitle"
const val AUTH0_ERROR_DESCRIPTION = "Auth0ErrorDescription"
const val AUTH0_DATA = "Auth0Data"
const val EMAIL_NOT_VERIFIED = "EMAIL_NOT_VERIFIED"
const val AUTH0_USER_ID_DATA = "Auth0UserIdData"
const val AUTH0_PROGRESSIVE_PROFILING_DM_KEY = "Auth0ProgressiveProfilingData"
const val AUTH0_EMAIL_VERIFICATION_TITLE = "auth0EmailVerificationTitle"
const val AUTH0_EMAIL_VERIFICATION_MESSAGE = "auth0EmailVerificationMessage"
const val SHOW_POST_SIGNUP_PROGRESSIVE_PROFILING_PAGE = "showPostSignUpProgressiveProfilingPage"
const val AUTH0_CLIENT_ID = "auth0_clientId"
const val AUTH0_DOMAIN = "auth0_domain"
const val USER_DATA = "UserData"
const val SCORE_DATA = "scoreData"

const val PPP_LAST_SHOWN_DATE = "ppPageLastShownDate"
/**
 * Unlike the neighbouring plain keys, this value and AUTH0_ENABLED through AUTH0_SCOPE are |~
 * ~|-delimited expressions naming CurrentAppConfig fields.
 */
const val PPP_REQUIRED_FIELDS = "|~ CurrentAppConfig.requiredFields ~|"
const val PPP_LAUNCHES_SINCE_LAST_SHOWN = "ppPageLaunchesSinceLastShown"
const val PPP_SHOWN_TOTAL_COUNT = "ppPageShownTotalCount"
const val SHOW_PPP = "showProgressiveProfilingPage"
const val AUTH0_ENABLED = "|~ CurrentAppConfig.auth0Enabled ~|"
const val AUTH0_CONNECTION = "|~ CurrentAppConfig.auth0Connection ~|"
const val AUTH0_AUDIENCE = "|~ CurrentAppConfig.auth0Audience ~|"
const val AUTH0_SCOPE = "|~ CurrentAppConfig.auth0Scope ~|"

const val EMPTY_PARAMS_LIST = "emptyParamsList"
const val PARAMS_SHOWN_DATA = "paramsShownData"
/**
 * The prefix ends and every suffix begins with an underscore, so prefix + name + suffix joins
 * without an extra separator, e.g. param_age + _weight gives param_age_weight.
 */
const val PARAM_PATH_PREFIX = "param_"
const val PARAM_PATH_MANDATORY_SUFFIX = "_mandatory"
const val PARAM_PATH_SHOW_FREQUENCY_SUFFIX = "_showFrequency"
const val PARAM_PATH_HIDE_FREQUENCY_SUFFIX = "_hideFrequency"
const val PARAM_PATH_HIDE_FOREVER_SUFFIX = "_hideForEverAfter"
const val PARAM_PATH_WEIGHT_SUFFIX = "_weight"
const val MISSING_PARAMS_CLAIM = "https://pdisoftware.net/emptyParameters"
const val EMAIL_VERIFICATION_REQUIRED_LINK = "https://pdisoftware.net/emailVerificationRequired"
const val ACTION_OPEN_AUTH0_BROWSER_LOGIN = "SUBMITLOGINWITHAUTH0"
const val ACTION_OPEN_AUTH0_BROWSER_SIGNUP = "SUBMITSIGNUPWITHAUTH0"
const val ACTION_SUBMIT_ACTION_SIGNUP_MWS = "SUBMITSIGNUP"
const val ACTION_CLEAR_PAGE_STACK = "CLEARPAGESTACK"
const val APP_CONFIGURATION_AUTH0 = "AppConfigurationAuth0"
