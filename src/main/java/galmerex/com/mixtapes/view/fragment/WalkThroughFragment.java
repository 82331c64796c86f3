/*
 * Inflates the walkthrough layout and wires its get-started button to open HomeActivity and finish
 * the host activity.
 */
package galmerex.com.mixtapes.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.view.HomeActivity;

/**
 * The one walkthrough page: what the app does, and a button that goes on to HomeActivity.
 */
public class WalkThroughFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough, container, false);
        view.findViewById(R.id.btn_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing the host after starting HomeActivity takes the walkthrough off the
                // back stack, so Back from the home screen doesn't return to it.
                getActivity().finish();
            }
        });
        return view;
    }
}
