/*
 * Lets the user choose astrology systems from a fixed list shown in a two-column grid, and returns
 * the choice to the RegisterActivity host. Names passed as a comma-separated argument are
 * pre-selected by exact name match. The context stored in onAttach feeds the adapter, the grid
 * layout and the snackbar, so attachment has to come before view creation. OK gathers the selected
 * entries into two strings: a comma-joined form for storage and a comma-space form for display. An
 * empty selection shows a snackbar and keeps the dialog open, while Cancel just dismisses.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.RegisterActivity;

import app.adapters.LanguageAdapter;
import app.listeners.BaseActivity;
import app.model.Language;
import app.textutil.StringHelper;
import d.c.a.b.h.f.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageChooserDialog extends BaseDialogFragment {
    public TextView headingView;
    public Button okButton, cancelButton;
    public RecyclerView recyclerView;
    public LanguageAdapter adapter;
    /**
     * Comma-separated names read from the "sectedExperts" argument key. It is null when the bundle
     * or key is missing, and then no entry is pre-selected.
     */
    public String selectedExperts;
    /**
     * The adapter is given this same list, so the selection flags toggled in the grid are the ones
     * read back when OK is pressed.
     */
    public List<Language> languages;
    /**
     * Set in onAttach and used for the adapter, the layout manager and the snackbar host cast.
     */
    public Context context;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
        View v = inflater.inflate(R.layout.choose_language_dialog, container);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedExperts = bundle.getString("sectedExperts");
        }
        headingView = v.findViewById(R.id.textViewHeading);
        okButton = v.findViewById(R.id.butChooseLanguageOk);
        cancelButton = v.findViewById(R.id.butChooseLanguageCancel);
        FontUtils.setButtonFont(getActivity(), okButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setButtonFont(getActivity(), cancelButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(getActivity(), headingView, "fonts/OpenSans-SemiBold.ttf");
        headingView.setText(getString(R.string.system_known));

        // The list is rebuilt on every onCreateView, so earlier selections come back only through
        // the argument string.
        languages = new ArrayList<>();

        Language language = new Language();
        language.setLanguageName("Vedic");
        languages.add(language);

        language = new Language();
        language.setLanguageName("KP System");
        languages.add(language);

        language = new Language();
        language.setLanguageName("Lal Kitab");
        languages.add(language);

        language = new Language();
        language.setLanguageName("Vastu");
        languages.add(language);

        language = new Language();
        // Each addLanguageItem call gets the current item, the list and two names, and returns the
        // Language that the next call continues with. The item returned by the last call is named
        // Face Reading and appended.
        language =  StringHelper.addLanguageItem(language,"Tarot Reading", languages, language, "Nadi");
        language =  StringHelper.addLanguageItem(language,"Numerology", languages, language, "Ashtakvarga");
        language =  StringHelper.addLanguageItem(language,"Palmistry", languages, language, "Ramal");
        language =  StringHelper.addLanguageItem(language,"Jaimini", languages, language, "Tajik");
        language =  StringHelper.addLanguageItem(language,"Western", languages, language, "Kerala");
        language =  StringHelper.addLanguageItem(language,"Swar Shastra", languages, language, "Reiki");
        language =  StringHelper.addLanguageItem(language,"Crystal Healing", languages, language, "Angel Reading");
        language =  StringHelper.addLanguageItem(language,"Feng Shui", languages, language, "Prashna / Horary");
        language =  StringHelper.addLanguageItem(language,"Pendulum Dowsing", languages, language, "Psychic Reading");
        language.setLanguageName("Face Reading");
        languages.add(language);

        // Muhurta is always the final entry.
        language = new Language();
        language.setLanguageName("Muhurta");
        languages.add(language);



        // Matching uses equals with no trimming, so in "Vedic, Vastu" the second part " Vastu"
        // selects nothing. The break stops the search at the first entry whose name matches.
        if (!TextUtils.isEmpty(selectedExperts)) {
            String[] spltExperts = selectedExperts.split(",");
            if (spltExperts != null && spltExperts.length != 0) {
                for (int i = 0; i < spltExperts.length; i++) {
                    String expertNameToMatch = spltExperts[i];
                    for (int j = 0; j < languages.size(); j++) {
                        Language lang = languages.get(j);
                        if (lang.getLanguageName().equals(expertNameToMatch)) {
                            lang.setSelected(true);
                            break;
                        }
                    }
                }
            }

        }

        recyclerView = v.findViewById(R.id.recyclerView);
        adapter = new LanguageAdapter(context, languages);
        // Two columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored string appends "," after each selected name and the display string
                // appends ", ". These separators are what the later substring calls remove.
                String selLanguages = "";
                String selLanguagesForUI = "";
                if (languages != null) {
                    for (int i = 0; i < languages.size(); i++) {
                        Language lang = languages.get(i);
                        if (lang != null && lang.isSelected()) {
                            selLanguages = StringHelper.newBuilder(selLanguages)
                                    .append(lang.getLanguageName())
                                    .append(",")
                                    .toString();

                            selLanguagesForUI = StringHelper.newBuilder(selLanguagesForUI)
                                    .append(lang.getLanguageName())
                                    .append(", ")
                                    .toString();
                        }
                    }
                }
                // Nothing selected: the snackbar is shown through the context cast to BaseActivity
                // and the dialog stays open.
                if (TextUtils.isEmpty(selLanguages)) {
                    ((BaseActivity) context)
                            .showSnackbar(recyclerView, context.getString(R.string.msg_choose_systems_title));
                } else {
                    // One character is trimmed from the stored form and two from the display form
                    // to drop the trailing separator. For example, Vedic and Vastu give
                    // "Vedic,Vastu" and "Vedic, Vastu".
                    selLanguages = selLanguages.substring(0, selLanguages.length() - 1);
                    selLanguagesForUI = selLanguagesForUI.substring(0, selLanguagesForUI.length() - 2);
                    // The host has to be a RegisterActivity. Its selectedSystems field receives
                    // the stored form and selectedSystemsView receives the display form.
                    RegisterActivity activity = (RegisterActivity) LanguageChooserDialog.this.getActivity();
                    activity.selectedSystems =selLanguages;
                    activity.selectedSystemsView.setText(selLanguagesForUI);
                    // The dialog is dismissed only after both values have been written to the
                    // host.
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept here because onCreateView uses it for the adapter and the grid instead of calling
        // getActivity.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
