package talvator.com.weather;

/**
 * Customize the way a text and its properties are handled
 */
public interface CustomTextView {

    /**
     * Set the text to display
     */
    void setText(CharSequence cs);

    /**
     * Set the font color for features that use font
     */
    void setFontColor(int fontColor);

}
