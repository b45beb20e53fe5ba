/*
 * Gson TypeToken subclass that captures ArrayList<SliderModal>, so a JSON array can be
 * deserialized into that generic list type.
 */
package app.listeners;

import com.zalratec.astrologer.activity.ActLearnAstrology;
import com.zalratec.astrologer.model.SliderModal;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class LearnSliderTypeToken extends TypeToken<ArrayList<SliderModal>> {
    public LearnSliderTypeToken(ActLearnAstrology activity) {}
}
