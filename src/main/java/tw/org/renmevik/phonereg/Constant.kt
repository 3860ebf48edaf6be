/*
 * Holds string keys and integer request codes as compile-time constants, plus EnumSaveClickRate,
 * whose entries each carry a short act code such as "A1".
 */
package tw.org.renmevik.phonereg

class Constant {
    companion object {
        const val SHOW_CONNECTION_ALERT = "SHOW_CONNECTION_ALERT"
        const val PASS_KEY_HOSPITAL = "hospital"
        const val PASS_KEY_HOSPITAL_NAME = "hospitalName"

        // REQUEST_ACTIVITY_RESULT
        const val REQUEST_ACTIVITY_RESULT_CHANGE_HOSPITAL = 0
        const val REQUEST_ACTIVITY_RESULT_ERROR = 99
    }

    enum class EnumSaveClickRate(val act: String) {
        Burger("A"),
        ClickHospital("A1"),
        OldVersion("A2"),
        NewVersion("A3"),
    }
}
