/*
 * One menu entry: label, drawable resource id and action tag.
 */
package tw.org.renmevik.phonereg.main

class CMenuData(val title: String, val image: Int, val tag: String){}
