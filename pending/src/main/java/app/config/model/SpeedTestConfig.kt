package app.config.model

/**
 * Configuration for speed test
 *
 * @property downloadDurationBg Duration of the download test in background mode
 * @property downloadDurationFg Duration of the download test in foreground mode
 * @property downloadDurationFgWifi Duration of the download test in foreground mode on Wi-Fi
 * @property downloadThreads Number of concurrent threads for the download test
 * @property downloadThresholdInKilobytes Threshold for the download test
 * @property downloadTimeout Timeout for the download test
 * @property numPings Number of pings for the ping test
 * @property pingMaxDuration Maximum duration of the ping test
 * @property pingTimeout Timeout for the ping test
 * @property uploadDurationBg Duration of the upload test in background mode
 * @property uploadDurationFg Duration of the upload test in foreground mode
 * @property uploadDurationFgWifi Duration of the upload test in foreground mode on Wi-Fi
 * @property uploadThreads Number of concurrent threads for the upload test
 * @property uploadThresholdInKilobytes Threshold for the upload test
 * @property uploadTimeout Timeout for the upload test
 * @property testConfig Configuration for the speed test
 */
data class SpeedTestConfig(
    val downloadDurationBg: Int = 5000,
    val downloadDurationFg: Int = 10000,
    val downloadDurationFgWifi: Int = 5000,
    val uploadDurationFgWifi: Int = 10000,
    val downloadThreads: Int = 4,
    val downloadThresholdInKilobytes: Long = 0L,
    val downloadTimeout: Int = 5000,
    val numPings: Int = 5,
    val pingMaxDuration: Int = 20000,
    val pingTimeout: Int = 3000,
    val pingWaitTime: Long = 50,
    val uploadDurationBg: Int = 5000,
    val uploadDurationFg: Int = 10000,
    val uploadThreads: Int = 4,
    val uploadThresholdInKilobytes: Long = 0L,
    val uploadTimeout: Int = 5000,
    val testConfig: TestConfig? = TestConfig()
)
