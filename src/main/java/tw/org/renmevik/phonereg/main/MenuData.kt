/*
 * Immutable holder of a title, an integer image value and a tag.
 */
package tw.org.renmevik.phonereg.main

class MenuData(val title: String, val image: Int, val tag: String) {
}
