/*
 * Background collection settings that use these defaults when omitted; the default regex captures
 * the text after nrState= up to the next non-word character.
 */
package app.config.model

data class BackgroundConfig(
    @JvmField val is5gFieldsCollectionEnabled: Boolean = false,
    @JvmField val regexNrState: String? = "(?<=nrState=)(.*?)(?=\\W)",
    @JvmField val ipCollectionEnabled: Boolean = true,
    @JvmField val ipLookupUrl: String? = "https://api64.ipify.org?format=txt",
    @JvmField val maxReportsPerUpload: Int = 500,
    @JvmField val targetDtDeltaInterval: Int = 400,
    @JvmField val cellInfoUpdaterMethod: Int = 1,
)
