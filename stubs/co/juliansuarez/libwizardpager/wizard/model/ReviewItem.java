// Stand-in for the ReviewItem class of the app's fork of the WizardPager library
// (co.juliansuarez.libwizardpager), which no registry serves. Written from the app's callers.
package co.juliansuarez.libwizardpager.wizard.model;

import android.text.style.CharacterStyle;

/**
 * One line of a review list: a title, its value, the page it belongs to and a sort weight.
 */
public class ReviewItem {

    private String mTitle;
    private String mDisplayValue;
    private String mPageKey;
    private int mWeight;
    private int mIconRes;
    private CharacterStyle mStyle;

    public ReviewItem(String title, String displayValue, String pageKey, int weight, int iconRes) {
        mTitle = title;
        mDisplayValue = displayValue;
        mPageKey = pageKey;
        mWeight = weight;
        mIconRes = iconRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getPageKey() {
        return mPageKey;
    }

    public int getWeight() {
        return mWeight;
    }

    /**
     * Null unless a style was set; the review list then applies it to the value.
     */
    public CharacterStyle getStyle() {
        return mStyle;
    }

    public void setStyle(CharacterStyle style) {
        mStyle = style;
    }
}
