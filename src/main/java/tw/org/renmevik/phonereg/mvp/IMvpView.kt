/*
 * Marker interface with no members that bounds the view type in presenters.
 */
package tw.org.renmevik.phonereg.mvp

interface IMvpView {
}
