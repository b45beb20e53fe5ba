/*
 * Stateless static helpers that build strings from mixed values, read text from input views, do
 * small integer and float arithmetic, fill maps and lists, and build a protobuf field descriptor.
 * Each method works only on its arguments. Several of them append to or fill a builder, map or
 * list that the caller passes in, so the caller sees those changes.
 */
package app.textutil;

import android.net.Uri;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;

import app.model.Language;
import app.util.AstroUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Small helpers for common string, view and map operations.
 */
public class StringHelper {
    /**
     * The caller's builder is appended to, so the returned string holds whatever it already
     * contained, then the parser position, then str.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String str) {
        sb.append(parser.getPositionDescription());
        sb.append(str);
        return sb.toString();
    }

    /**
     * trim drops leading and trailing characters up to and including space, so "  ab " gives "ab".
     */
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String concatMixed(String prefix, int value, String separator, int total) {
        return prefix + value + separator + total;
    }

    public static String concatLong(String str, long value) {
        return str + value;
    }

    /**
     * Linear map: value 5, start 2, factor 3 and base 1 give (5-2)*3+1 = 10.
     */
    public static float lerp(float value, float start, float factor, float base) {
        return (value - start) * factor + base;
    }

    public static int getTrimmedLength(EditText editText) {
        return editText.getText().toString().trim().length();
    }

    /**
     * Multiplies before the integer division: 7*10/4+1 = 70/4+1 = 18. The product is an int, so a
     * large value and total can overflow before dividing, and a divisor of 0 throws
     * ArithmeticException.
     */
    public static int scaleAndOffset(int value, int total, int divisor, int offset) {
        return value * total / divisor + offset;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatTwo(String str, String suffix) {
        return str + suffix;
    }

    public static String appendRecyclerInfo(RecyclerView recyclerView, StringBuilder sb) {
        // Each part uses its object's toString, with a leading space before the view's own text.
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb.toString();
    }


    public static String concatThree(String fanCount, String middle, String suffix) {
        return fanCount + middle + suffix;
    }

    /**
     * Returns a raw HashMap with two entries; if username and password are equal as keys, the
     * second put overwrites the first and one entry remains.
     */
    public static HashMap pairMap(String username, String email, String password, String key) {
        HashMap hm = new HashMap<>();
        hm.put(username, email);
        hm.put(password, key);
        return hm;
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static void logDebug(String total, int base, String messageString) {
        // The third argument is the log tag and the message is total and base concatenated, so
        // ("n=", 5, "T") logs "n=5" under tag "T".
        Log.d(messageString,total + base);
    }

    /**
     * Fills the caller's map in place: the email argument goes through AstroUtils.shiftChars and
     * is stored under username, and password is stored under email1.
     */
    public static void putEncodedAndValue(String email, java.util.Map hm, String username, String email1, String password) {
        hm.put(username, AstroUtils.shiftChars(email));
        hm.put(email1, password);
    }

    /**
     * An exact, case-sensitive match with no trimming, unlike textEqualsIgnoreCase.
     */
    public static boolean textEquals(EditText editText, String mobile) {
        return editText.getText().toString().equals(mobile);
    }

    public static FieldDescriptor withTag(int i, FieldDescriptor.Builder builder) {
        // Attaches an AtProtobuf property carrying tag i to the builder, then builds the
        // descriptor.
        return builder.withProperty(AtProtobuf.builder().tag(i).build()).build();
    }

    /**
     * Sets name and code on language, adds language2 to the list and returns a new, unset
     * Language.
     */
    public static Language addLanguage(Language language, String name, String code, ArrayList<Language> arrayList, Language language2) {
        language.setLanguageName(name);
        language.setLanguageCode(code);
        arrayList.add(language2);
        return new Language();
    }

    public static boolean textEqualsIgnoreCase(TextView textView, String value) {
        // Trims the view text but not value, and the call is made on value, so a null value throws
        // NullPointerException.
        return value.equalsIgnoreCase(textView.getText().toString().trim());
    }

    /**
     * Grows langList by two: hindiLanguage, then a new Language named english. englishLanguage
     * only gets its name set to hindi, and a further new Language is returned.
     */
    public static Language addLanguageItem(Language englishLanguage, String hindi, java.util.List<Language> langList, Language hindiLanguage, String english) {
        englishLanguage.setLanguageName(hindi);
        langList.add(hindiLanguage);
        Language language = new Language();
        language.setLanguageName(english);
        langList.add(language);
        return new Language();
    }

    public static String appendIntAndString(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static StringBuilder buildTwo(String str, String viewRes) {
        return new StringBuilder().append(str).append(viewRes);
    }

    public static StringBuilder newBuilderWithInt(String prefix, int pos, String str) {
        return new StringBuilder().append(prefix).append(pos).append(str);
    }

    public static String concatWithInt(String str, int i) {
        return str + i;
    }

    public static StringBuilder buildMixed(String first, int a, String second, int b, String third) {
        return new StringBuilder().append(first).append(a).append(second).append(b).append(third);
    }

    /**
     * Returns a mutable one-entry HashMap, unlike Collections.singletonMap.
     */
    public static HashMap singletonMap(String key, String userId) {
        HashMap hm = new HashMap<>();
        hm.put(key, userId);
        return hm;
    }

    public static StringBuilder buildFive(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static StringBuilder buildThree(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static String appendTwoStrings(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }


    /**
     * The fragment contributes its toString text between prefix and mHandler.
     */
    public static String concatFragment(String prefix, Fragment f, String mHandler) {
        return prefix + f + mHandler;
    }


}
