package app.heater

/**
 * The initializer of [StatusReport.codec]: makes the one StatusReport on first use.
 */
object BleConfig : () -> StatusReport {
    override fun invoke(): StatusReport = StatusReport()
}
