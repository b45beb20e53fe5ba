/*
 * A multi-select language picker. It reads previously chosen codes as a comma-separated string
 * from the "selectedLanguages" argument. It builds a fixed list of Language entries, marks the
 * ones that match and shows them in a two-column grid through LanguageAdapter. OK joins the
 * selected entries, in list order, into a code string and a display string, writes both into the
 * host RegisterActivity and dismisses. With nothing selected, OK shows a snackbar instead. The
 * context field comes from onAttach, which runs before onCreateView, and both the adapter and the
 * snackbar depend on that order.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.RegisterActivity;

import app.listeners.BaseActivity;
import app.adapters.LanguageAdapter;
import app.model.Language;
import app.textutil.StringHelper;

import d.c.a.b.h.f.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog extends BaseDialogFragment {

    /**
     * Set in onAttach and used as a BaseActivity for the empty-selection snackbar.
     */
    public Context context;
    public TextView headingView;
    public Button okButton, cancelButton;
    public RecyclerView recyclerView;
    public LanguageAdapter adapter;
    /**
     * The OK handler reads the selected flag from the same Language objects that are handed to the
     * adapter.
     */
    public List<Language> languages;
    /**
     * Stays null when no arguments were given, in which case nothing is preselected.
     */
    public String selectedLanguages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
        // Window features are requested before inflating, for the same reason as in the other
        // dialogs of this package.
        View view = inflater.inflate(R.layout.choose_language_dialog, container);
        if (getArguments() != null) {
            selectedLanguages = getArguments().getString("selectedLanguages");
        }
        // Must run before the font calls below, which use okButton, cancelButton and headingView.
        initUI(view);

        //for fonts
        FontUtils.setButtonFont(getActivity(), okButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setButtonFont(getActivity(), cancelButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(getActivity(), headingView, "fonts/OpenSans-SemiBold.ttf");

        // Each code equals its display name, and the 35 entries are added in grid order, which is
        // also the order of the joined output. The list is rebuilt on every onCreateView, so
        // earlier selection flags are not carried over except through the argument string.
        languages = new ArrayList<Language>();
        Language item = new Language();
        item.setLanguageName("Hindi");
        item.setLanguageCode("Hindi");
        languages.add(item);
        item = new Language();
        item.setLanguageName("English");
        item.setLanguageCode("English");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Bengali");
        item.setLanguageCode("Bengali");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Marathi");
        item.setLanguageCode("Marathi");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Telugu");
        item.setLanguageCode("Telugu");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Tamil");
        item.setLanguageCode("Tamil");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Gujarati");
        item.setLanguageCode("Gujarati");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Kannada");
        item.setLanguageCode("Kannada");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Malayalam");
        item.setLanguageCode("Malayalam");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Assamese");
        item.setLanguageCode("Assamese");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Odia");
        item.setLanguageCode("Odia");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Punjabi");
        item.setLanguageCode("Punjabi");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Urdu");
        item.setLanguageCode("Urdu");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Bhojpuri");
        item.setLanguageCode("Bhojpuri");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Nepali");
        item.setLanguageCode("Nepali");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Maithili");
        item.setLanguageCode("Maithili");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Dogri");
        item.setLanguageCode("Dogri");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Kashmiri");
        item.setLanguageCode("Kashmiri");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Konkani");
        item.setLanguageCode("Konkani");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Sindhi");
        item.setLanguageCode("Sindhi");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Haryanvi");
        item.setLanguageCode("Haryanvi");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Rajasthani");
        item.setLanguageCode("Rajasthani");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Manipuri");
        item.setLanguageCode("Manipuri");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Sanskrit");
        item.setLanguageCode("Sanskrit");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Kumaoni");
        item.setLanguageCode("Kumaoni");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Tulu");
        item.setLanguageCode("Tulu");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Santali");
        item.setLanguageCode("Santali");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Spanish");
        item.setLanguageCode("Spanish");
        languages.add(item);
        item = new Language();
        item.setLanguageName("French");
        item.setLanguageCode("French");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Arabic");
        item.setLanguageCode("Arabic");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Chinese");
        item.setLanguageCode("Chinese");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Russian");
        item.setLanguageCode("Russian");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Portuguese");
        item.setLanguageCode("Portuguese");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Indonesian");
        item.setLanguageCode("Indonesian");
        languages.add(item);
        item = new Language();
        item.setLanguageName("Japanese");
        item.setLanguageCode("Japanese");
        languages.add(item);

        // For example, "English,Tamil" splits into two codes, and each marks the first entry whose
        // code equals it exactly. The match is case-sensitive and untrimmed, so " Tamil" after a
        // comma-space would match nothing. Unknown codes are skipped, and duplicates only set the
        // flag again.
        if (!TextUtils.isEmpty(selectedLanguages)) {
            String[] strLangCode = selectedLanguages.split(",");
            if (strLangCode != null && strLangCode.length != 0) {
                for (int i = 0; i < strLangCode.length; i++) {
                    String eachCode = strLangCode[i];
                    for (int j = 0; j < languages.size(); j++) {
                        Language obj = languages.get(j);
                        if (obj.getLanguageCode().equals(eachCode)) {
                            languages.get(j).setSelected(true);
                            break;
                        }
                    }
                }
            }
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new LanguageAdapter(context, languages);
        // Two columns, so the 35 entries fill 18 rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both strings start empty and grow only for selected entries, so an empty code
                // string means nothing was chosen.
                String selectedAllLanguageCode = "";
                String selectedAllLanguageName = "";

                if (languages != null) {
                    for (int i = 0; i < languages.size(); i++) {
                        Language language = languages.get(i);
                        if (language != null) {
                            if (language.isSelected()) {
                                // Each selected entry appends its code plus "," and its name plus
                                // ", ". With Hindi and English selected this gives
                                // "Hindi,English," and "Hindi, English, ".
                                selectedAllLanguageCode = StringHelper.newBuilder(selectedAllLanguageCode).append(language.getLanguageCode()).append(",").toString();
                                selectedAllLanguageName = StringHelper.newBuilder(selectedAllLanguageName).append(language.getLanguageName()).append(", ").toString();
                            }
                        }
                    }
                }

                // The context is cast to BaseActivity for the snackbar, and the dialog stays open
                // so the user can pick.
                if (TextUtils.isEmpty(selectedAllLanguageCode)) {
                    ((BaseActivity) context).showSnackbar(recyclerView, context.getString(R.string.msg_choose_lang_title));
                } else {
                    // Removes the trailing separators: one character "," from codes and two
                    // characters ", " from names, giving "Hindi,English" and "Hindi, English". At
                    // least one entry was selected, so both separators exist.
                    selectedAllLanguageCode = selectedAllLanguageCode.substring(0, selectedAllLanguageCode.length() - 1);
                    selectedAllLanguageName = selectedAllLanguageName.substring(0, selectedAllLanguageName.length() - 2);

                    // hand the selection to the register screen and close
                    RegisterActivity activity = (RegisterActivity) getActivity();
                    // The result goes straight into RegisterActivity's public field and its
                    // languageView; a different host makes the cast throw.
                    activity.selectedLanguageCodes = selectedAllLanguageCode;
                    activity.languageView.setText(selectedAllLanguageName);
                    dismiss();
                }

            }
        });

        // Cancel leaves the RegisterActivity values as they were.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        return view;
    }

    /**
     * Binds only the heading and buttons; recyclerView is bound later in onCreateView.
     */
    private void initUI(View v) {
        headingView = v.findViewById(R.id.textViewHeading);
        okButton = v.findViewById(R.id.butChooseLanguageOk);
        cancelButton = v.findViewById(R.id.butChooseLanguageCancel);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context for the adapter, the grid layout manager and the snackbar cast.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
