package app.config.model

/**
 * The nrState pattern captures the text after "nrState=" up to the next non-word character.
 */
data class BackgroundConfig(
    val is5gFieldsCollectionEnabled: Boolean = false,
    val regexNrState: String? = "(?<=nrState=)(.*?)(?=\\W)",
    val ipCollectionEnabled: Boolean = true,
    val ipLookupUrl: String? = "https://api64.ipify.org?format=txt",
    val maxReportsPerUpload: Int = 500,
    val targetDtDeltaInterval: Int = 400,
    val cellInfoUpdaterMethod: Int = 1,
)
