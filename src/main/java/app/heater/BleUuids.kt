package app.heater

import java.util.UUID

/*
 * The GATT identifiers of the heater's BLE interface. The code names only their roles; the values of
 * MAIN, WRITE and NOTIFY are this project's own choice (one 128-bit base), and the BLE stand-in of the
 * tests advertises the same constants. CLIENT_CONFIG is the standard Client Characteristic
 * Configuration descriptor (0x2902).
 */
object ServiceUuids {
    @JvmField val MAIN: UUID = UUID.fromString("e1ad0001-b9e3-4bc0-8d9e-1e2c58c24e52")
}

object CharacteristicUuids {
    // requests are written here
    @JvmField val WRITE: UUID = UUID.fromString("e1ad0002-b9e3-4bc0-8d9e-1e2c58c24e52")
    // responses arrive here as notifications
    @JvmField val NOTIFY: UUID = UUID.fromString("e1ad0003-b9e3-4bc0-8d9e-1e2c58c24e52")
}

object DescriptorUuids {
    @JvmField val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
