package player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * What the screen shows while the operational schedule has it powered off: a black screen with
 * the screen's name.
 */
public class ChannelFragment extends Fragment {
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VOLUME = "volume";

    public static ChannelFragment newInstance(String channelId, boolean sound, String mediaVolume) {
        Bundle args = new Bundle();
        args.putString(KEY_CHANNEL, channelId);
        args.putBoolean(KEY_SOUND, sound);
        args.putString(KEY_VOLUME, mediaVolume);
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        TextView name = new TextView(inflater.getContext());
        name.setTextColor(Color.DKGRAY);
        name.setText(requireArguments().getString(KEY_CHANNEL));
        root.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return root;
    }
}
