/*
 * Callback that receives the index of the hospital chosen in the list dialog.
 */
package tw.org.renmevik.phonereg.main

interface DialogListener {
    fun onChanged(hospitalIndex: Int)
}
