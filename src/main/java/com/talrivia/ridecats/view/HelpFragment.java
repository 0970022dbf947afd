/*
 * Shows the help screen: a language-specific help image, a link that opens the guided tour
 * activity, and an underlined privacy notice link. The privacy link moves the host to the web view
 * screen and passes it the privacy policy address. The fragment registers itself with the host
 * BaseActivity as language controller, so a language change redraws its texts and image. The
 * privacy link casts the host to MenuActivity.
 */
package com.talrivia.ridecats.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.activities.BaseActivity;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.widgets.LanguageController;

public class HelpFragment extends Fragment implements View.OnClickListener, LanguageController {

    private TextView privacyPolicyLB;
    private TextView guidedTourLB;
    private ImageView helPImg;
    private Context context;
    private int screenIdentifier;
    public static final String TAG = HelpFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // The activity is used both to start GuidedTour and to read the language preference.
        context = getActivity();
        ((BaseActivity) (getActivity())).setLanguageController(this);

        helPImg = (ImageView) view.findViewById(R.id.help_img);

        guidedTourLB = (TextView) view.findViewById(R.id.guided_tour_lb);
        guidedTourLB.setOnClickListener(this);

        privacyPolicyLB = (TextView) view.findViewById(R.id.privacy_policy_lb);
        // The OR adds the underline while keeping any paint flags already set.
        privacyPolicyLB.setPaintFlags(privacyPolicyLB.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyLB.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyLB.setOnClickListener(this);


        String lang = Preferences.getCurrentLanguage(context);

        // Any language other than "en" gets the Spanish image and texts. These texts are fixed
        // strings, while onLanguageChanged takes them from string resources.
        if ("en".equalsIgnoreCase(lang)) {
            helPImg.setImageResource(R.drawable.help_img_en);
            guidedTourLB.setText("VIEW GUIDED TOUR");
            privacyPolicyLB.setText("RideCATS Privacy & Legal Notices");

        } else {
            helPImg.setImageResource(R.drawable.help_img_es);
            guidedTourLB.setText("VER TOUR GUIADO");
            privacyPolicyLB.setText("RideCATS Privacidad y Legal");
        }

        return view;
    }

    public void setDataIdentifier(int page) {
        screenIdentifier = page;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.guided_tour_lb:
                Intent intent = new Intent(context, GuidedTour.class);
                context.startActivity(intent);
                break;
            // The web view screen is added before sendUrl hands it the address together with this
            // fragment's TAG; no break is needed as this is the last case.
            case R.id.privacy_policy_lb:
                ((MenuActivity) (getActivity())).startTransaction(Utilities.getFragmentByTag(getActivity().getSupportFragmentManager(), WebViewFragment.TAG), WebViewFragment.TAG);
                WebViewFragment.sendUrl(TAG, Constants.PRIVACY_POLICY_URL);
        }
    }

    @Override
    public void onLanguageChanged(boolean change) {
        // Ignores the change flag and always redraws, taking the texts from resources resolved
        // against the context's current configuration.
        guidedTourLB.setText(context.getResources().getString(R.string.view_guided_tour));
        privacyPolicyLB.setText(context.getResources().getString(R.string.privacy_policy));

        String currentLanguage = Preferences.getCurrentLanguage(context);

        if ("en".equalsIgnoreCase(currentLanguage)) {
            helPImg.setImageResource(R.drawable.help_img_en);
        } else {
            helPImg.setImageResource(R.drawable.help_img_es);
        }
    }
}
