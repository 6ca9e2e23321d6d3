/*
 * Wraps the library calendar in a vertical layout with a confirm button below it. Pressing the
 * button sends the handler a message whose Bundle carries a fixed string under "msg". Date
 * backgrounds can be set by resource id at any time: before the fragment is attached they wait in
 * pendingBackgrounds, and onAttach applies them once a context exists.
 */
package io.agora.report.view.caldroid;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * com.roomorama.caldroid's month calendar with a confirm button below it, which sends the handler
 * given by setHandler a message whose data "msg" is "32156520".
 */
public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {
    private Handler handler;
    /**
     * Backgrounds set before the fragment has a context, applied in onAttach.
     */
    private Map<Date, Integer> pendingBackgrounds = new LinkedHashMap<>();

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setBackgroundResourceForDate(int resource, Date date) {
        // ContextCompat.getDrawable needs a context, and there is none before attach.
        if (getContext() == null) {
            // A date set twice before attach keeps only its last resource, and LinkedHashMap
            // replays dates in the order first set.
            pendingBackgrounds.put(date, resource);
        } else {
            setBackgroundDrawableForDate(ContextCompat.getDrawable(getContext(), resource), date);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (Map.Entry<Date, Integer> entry : pendingBackgrounds.entrySet()) {
            // The context now exists, so each call takes the direct branch and does not put
            // anything back into the map being iterated.
            setBackgroundResourceForDate(entry.getValue(), entry.getKey());
        }
        // Cleared after the loop, not inside it, so iteration is not disturbed and a later
        // re-attach does not reapply old entries.
        pendingBackgrounds.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The library's own calendar view goes first, so the button sits below it.
        layout.addView(super.onCreateView(inflater, container, savedInstanceState));
        Button confirm = new Button(getContext());
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler set, the button does nothing.
                if (handler != null) {
                    // obtainMessage targets this handler, so sendMessage delivers the message to
                    // it.
                    Message message = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("msg", "32156520");
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        });
        layout.addView(confirm);
        return layout;
    }
}
