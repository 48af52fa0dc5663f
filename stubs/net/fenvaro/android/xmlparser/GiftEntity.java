// Stand-in for one app entry of the maker's promotion service (an ad service, not rebuilt).
package net.fenvaro.android.xmlparser;

public class GiftEntity {
}
