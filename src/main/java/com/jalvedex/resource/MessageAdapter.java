/*
 * Feeds an AdapterView with chat lines, building a new TextView for each row whose size, color and
 * alpha come from public fields. Messages are appended to an internal list. The row count is
 * cached and re-read only after notifyDataSetChanged, so callers must call it after adding
 * messages for new rows to show.
 */
package com.jalvedex.resource;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvedex.game.CanvasActivity;

import java.util.Vector;

public final class MessageAdapter extends BaseAdapter {
    public int alpha;
    private CanvasActivity context;
    private int count;
    public int defaultColor;
    private Vector<ChatMessage> messages;
    public Vector<Integer> ssDefaultColors;
    public int textSize;

    public MessageAdapter(CanvasActivity context) {
        this.messages = new Vector<>();
        this.defaultColor = 0xFFFFFF;
        this.ssDefaultColors = new Vector<>();
        this.alpha = 100;
        this.textSize = 14;
        // -1 marks the cached count as stale.
        this.count = -1;
        this.context = context;
    }

    public final void addMessage(int sid, String message) {
        // Shifts sid up by one, so type 0 stays reserved for system messages.
        this.messages.add(new ChatMessage(this, sid + 1, message));
    }

    public final void addSystemMessage(String message) {
        this.messages.add(new ChatMessage(this, 0, message));
    }

    @Override
    public final int getCount() {
        if (this.count != -1) {
            return this.count;
        }
        this.count = this.messages.size();
        return this.count;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage msg = this.messages.elementAt(position);
        TextView textView = new TextView(this.context);
        textView.setTextSize(this.textSize);
        textView.setText(msg.text);
        // Type 0 uses defaultColor, and other types cycle through ssDefaultColors. For example,
        // type 5 with 3 colors picks index (5-1)%3 = 1. ssDefaultColors must hold at least one
        // color before any sid message is drawn, or the modulo throws.
        int color = msg.type == 0 ? msg.adapter.defaultColor : msg.adapter.ssDefaultColors.elementAt((msg.type - 1) % msg.adapter.ssDefaultColors.size());
        // alpha is a percentage scaled into the top byte: 100 gives 255, 50 gives 127. The chosen
        // color is ORed below it, so it must keep bits 24-31 clear.
        textView.setTextColor((((msg.adapter.alpha * 255) / 100) << 24) | color);
        textView.setBackgroundColor(Color.TRANSPARENT);
        return textView;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Invalidates the cached count so the next getCount re-reads the list size.
        this.count = -1;
        super.notifyDataSetChanged();
    }
}
