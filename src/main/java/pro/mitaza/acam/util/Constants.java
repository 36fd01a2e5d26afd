/*
 * Central table of shared constants: a terms and privacy text marked up with HTML tags, the
 * picture subfolder name, intent extra keys, request codes, and integer codes for collage layouts,
 * tuning adjustments and filters, plus sizes for thumbnail menus and the crop view. Nothing here
 * is computed, and every value is a compile-time constant, so Java inlines it into the classes
 * that use it and a change reaches them only when they are recompiled.
 */
package pro.mitaza.acam.util;

/**
 * Holds no instance state; members are read statically, as TuningUtil does through static imports.
 */
public class Constants {
    /**
     * Line breaks and bold headings are written as HTML line-break and bold tags rather than
     * newline characters, so the text reads correctly only where HTML markup is interpreted;
     * embedded quotes are escaped with backslashes, and an edit must keep the text a valid single
     * string literal or split it with concatenation.
     */
    public static final String PRIVACY_POLICY = "<br/><b>Terms of Service and Privacy Policy</b><br/><br/><br/><b>Terms and Conditions (\"Terms\")</b><br/><br/>Please read these Terms and Conditions (\"Terms\", \"Terms and Conditions\") carefully before using the aCam mobile application (the \"Service\") operated by Northwind Studio (\"us\", \"we\", or \"our\").<br/>Your access to and use of the Service is conditioned on your acceptance of and compliance with these Terms. These Terms apply to all visitors, users and others who access or use the Service.<br/>By accessing or using the Service you agree to be bound by these Terms. If you disagree with any part of the terms then you may not access the Service.<br/><br/><br/><b>Content</b><br/><br/>Our Service allows a user to process his/ her photos using available filters, manual settings, stickers, and text adding. A user has a possibility to save a picture or a photo to the file system of his/her device or to share it on social networks. <br/>You are responsible for the \u0441ontent you post to the Service, including its legality, reliability, and appropriateness.<br/>You represent and warrant that: (i) the data you enter is yours (you own it) or you have the right to use it and grant us the rights and license as provided in these Terms (ii) the posting of your Content on or through the Service does not violate the privacy rights, publicity rights, copyrights, contract rights or any other rights of any person.<br/><br/><br/><b>Accounts</b><br/><br/>When you create an account with us, you must provide us information that is accurate, complete, and current at all times. Failure to do so constitutes a breach of the Terms, which may result in immediate termination of your account on our Service.<br/>You are responsible for safeguarding the password that you use to access the Service and for any activities or actions under your password, whether your password is with our Service or a third-party service.<br/>You agree not to disclose your password to any third party. You must notify us immediately upon becoming aware of any breach of security or unauthorized use of your account.<br/>You may not use as a username the name of another person or entity or that is not lawfully available for use, a name or trade mark that is subject to any rights of another person or entity other than you without appropriate authorization, or a name that is otherwise offensive, vulgar or obscene.<br/><br/><br/><b>Links To Other Web Sites</b><br/><br/>Our Service may contain links to third-party web sites or services that are not owned or controlled by Northwind Studio.<br/>Northwind Studio has no control over, and assumes no responsibility for the content, privacy policies, or practices of any third party web sites or services. You further acknowledge and agree that Northwind Studio shall not be responsible or liable, directly or indirectly, for any damage or loss caused or alleged to be caused by or in connection with use of or reliance on any such content, goods or services available on or through any such web sites or services.<br/>We strongly advise you to read the terms and conditions and privacy policies of any third-party web sites or services that you visit.<br/><br/><br/><b>Termination</b><br/><br/>We may terminate or suspend your account immediately, without prior notice or liability, for any reason whatsoever, including without limitation if you breach the Terms.<br/>Upon termination, your right to use the Service will immediately cease. If you wish to terminate your account, you may simply discontinue using the Service.<br/><br/><br/><b>Limitation Of Liability</b><br/><br/>In no event shall Northwind Studio, nor its directors, employees, partners, agents, suppliers, or affiliates, be liable for any indirect, incidental, special, consequential or punitive damages, including without limitation, loss of profits, data, use, goodwill, or other intangible losses, resulting from (i) your access to or use of or inability to access or use the Service; (ii) any conduct or content of any third party on the Service; (iii) any content obtained from the Service; and (iv) unauthorized access, use or alteration of your transmissions or content, whether based on warranty, contract, tort (including negligence) or any other legal theory, whether or not we have been informed of the possibility of such damage, and even if a remedy set forth herein is found to have failed of its essential purpose.<br/><br/><br/><b>Disclaimer</b><br/><br/>Your use of the Service is at your sole risk. The Service is provided on an \"AS IS\" and \"AS AVAILABLE\" basis. The Service is provided without warranties of any kind, whether express or implied, including, but not limited to, implied warranties of merchantability, fitness for a particular purpose, non-infringement or course of performance.<br/>Northwind Studio its subsidiaries, affiliates, and its licensors do not warrant that a) the Service will function uninterrupted, secure or available at any particular time or location; b) any errors or defects will be corrected; c) the Service is free of viruses or other harmful components; or d) the results of using the Service will meet your requirements.<br/><br/><br/><b>Governing Law</b><br/><br/>These Terms shall be governed and construed in accordance with the laws of Ukraine, without regard to its conflict of law provisions.<br/>Our failure to enforce any right or provision of these Terms will not be considered a waiver of those rights. If any provision of these Terms is held to be invalid or unenforceable by a court, the remaining provisions of these Terms will remain in effect. These Terms constitute the entire agreement between us regarding our Service, and supersede and replace any prior agreements we might have between us regarding the Service.<br/><br/><br/><b>Changes</b><br/><br/>We reserve the right, at our sole discretion, to modify or replace these Terms at any time. If a revision is material we will try to provide at least 30 days notice prior to any new terms taking effect. What constitutes a material change will be determined at our sole discretion.<br/>By continuing to access or use our Service after those revisions become effective, you agree to be bound by the revised terms. If you do not agree to the new terms, please stop using the Service.<br/><br/><br/><b>Contact Us</b><br/><br/>If you have any questions about these Terms, please contact us.";

    /**
     * Folder name under the public Pictures directory: FileUtil.getTimestampedFile saves into
     * Pictures/acam, so renaming it sends new saves to a different folder while earlier images
     * stay where they were.
     */
    public static final String PICTURES_SUBFOLDER_NAME = "acam";
    /**
     * Keys for intent extras; sender and receiver must use the same constant, since a mismatched
     * key yields no value on the receiving side.
     */
    public static final String INTENT_CROPPED_URI = "cropped_uri";
    public static final String INTENT_URI = "uri";
    public static final String INTENT_EXTRA_IMAGE_URI = "extra_image_uri";
    public static final String INTENT_COLLAGE_TYPE = "collage_type";

    /**
     * The request codes are all distinct (333, 1, 2, 3 and 4), which lets a result handler tell
     * the crop, capture, pick and two permission requests apart; a new code needs a value not
     * already in that set.
     */
    public static final int REQUEST_CODE_CROP = 333;
    public static final int REQUEST_PHOTO_CAPTURE = 1;
    public static final int REQUEST_PHOTO_PICK = 2;
    public static final int REQUEST_PERMISSION_CAMERA = 3;
    public static final int REQUEST_PERMISSION_WRITE_STORAGE = 4;

    /**
     * Collage codes are zero-based: the number in each name is one more than its value, so
     * COLLAGE_TYPE_7 is 6.
     */
    public static final int COLLAGE_TYPE_1 = 0;
    public static final int COLLAGE_TYPE_2 = 1;
    public static final int COLLAGE_TYPE_3 = 2;
    public static final int COLLAGE_TYPE_4 = 3;
    public static final int COLLAGE_TYPE_5 = 4;
    public static final int COLLAGE_TYPE_6 = 5;
    public static final int COLLAGE_TYPE_7 = 6;

    /**
     * Tuning codes run from 0 to 10 with no gaps; TuningUtil lists them in a different order, with
     * highlight (8) placed after shadows (10).
     */
    public static final int TUNING_TYPE_BRIGHTNESS = 0;
    public static final int TUNING_TYPE_GAMMA = 1;
    public static final int TUNING_TYPE_CONTRAST = 2;
    public static final int TUNING_TYPE_SATURATION = 3;
    public static final int TUNING_TYPE_SHARPNESS = 4;
    public static final int TUNING_TYPE_WARMTH = 5;
    public static final int TUNING_TYPE_HUE = 6;
    public static final int TUNING_TYPE_WHITE_BALANCE = 7;
    public static final int TUNING_TYPE_HIGHLIGHT = 8;
    public static final int TUNING_TYPE_VIGNETTE = 9;
    public static final int TUNING_TYPE_SHADOWS = 10;

    /**
     * Filter codes 13 to 19 are consecutive, while FILTER_TYPE_EMPTY stands apart below that run.
     */
    public static final int FILTER_TYPE_HIGHLIGHT_CONTRAST = 13;
    public static final int FILTER_TYPE_FILTER_WARMED_LESS_CONTRAST = 14;
    public static final int FILTER_TYPE_FILTER_LESS_CONTRAST = 15;
    public static final int FILTER_TYPE_AQUA = 16;
    public static final int FILTER_TYPE_CROSSPROCESS = 17;
    public static final int FILTER_TYPE_PURPLE_GREEN = 18;
    public static final int FILTER_TYPE_YELLOW_RED = 19;
    public static final int FILTER_TYPE_EMPTY = 10;

    /**
     * Three menu heights in descending order, 80, 72 and 50; they are floats, unlike the integer
     * padding beside them.
     */
    public static final float THUMBNAIL_MENU_HEIGHT_BIG = 80f;
    public static final float THUMBNAIL_MENU_HEIGHT_MEDIUM = 72f;
    public static final float THUMBNAIL_MENU_HEIGHT_SMALL = 50f;
    public static final int THUMBNAIL_MENU_PADDING = 8;

    public static final int THUMBNAIL_MENU_EMPTY_PADDING = 0;
    public static final int THUMBNAIL_MENU_ROWS_NUMBER = 2;

    public static final int BILLING_API_VERSION = 3;

    /**
     * The touch padding of 16 is four times the handle size of 4; the two are independent, so
     * changing one leaves the other as it is.
     */
    public static final int CROP_IMAGE_HANDLE_SIZE = 4;
    public static final int CROP_IMAGE_TOUCH_PADDING = 16;

}
