/*
 * Shows one of two instruction layouts, chosen by a step number passed in the arguments. onCreate
 * reads the step. onCreateView binds two captions, two images and a content layout, then shows
 * either the battery captions and images or only the content layout.
 */
package app.thermostat.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import org.fenbevio.cometwifidatabase.R;

/**
 * Fragment to show images with text info to the user for adjusting new device
 */
public class ImageInfoFragment extends Fragment {

    public LinearLayout contentLayout;
    public AppCompatTextView titleOneText, titleTwoText;
    public AppCompatImageView imageOne, imageTwo;
    /**
     * Stays 0 when no arguments are set; Bundle.getInt also returns 0 when the
     * "vortschrittIdentifier" key is missing.
     */
    public int step = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            step = arguments.getInt("vortschrittIdentifier");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_image_anzeige, container, false);

        titleOneText = rootView.findViewById(R.id.image_text_eins_text_view);
        titleTwoText = rootView.findViewById(R.id.image_text_zwei_text_view);
        imageOne = rootView.findViewById(R.id.image_eins_image_view);
        imageTwo = rootView.findViewById(R.id.image_zwei_image_view);
        contentLayout = rootView.findViewById(R.id.adapt_linear_layout);

        // Only step 1 shows the captions and images; step 0 or 2, for example, hides all four and
        // shows contentLayout instead.
        if (step == 1){
            titleOneText.setText(getResources().getString(R.string.batteriedeckel_oeffnen));
            titleTwoText.setText(getResources().getString(R.string.batterien_neu_einlegen));
            imageOne.setImageResource(R.mipmap.batterien_einlegen_eins);
            imageTwo.setImageResource(R.mipmap.batterien_einlegen_zwei);
            // The two screens are mutually exclusive: this branch hides contentLayout, and the
            // other branch hides the four caption and image views.
            contentLayout.setVisibility(View.GONE);
        } else{
            contentLayout.setVisibility(View.VISIBLE);
            titleOneText.setVisibility(View.GONE);
            titleTwoText.setVisibility(View.GONE);
            imageOne.setVisibility(View.GONE);
            imageTwo.setVisibility(View.GONE);
        }

        return rootView;
    }
}
