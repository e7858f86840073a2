/*
 * Shows a fixed list of changelog texts in a RecyclerView. The constructor reads two string
 * resources into entries once, in display order; getItemCount reports that list's size, and
 * onBindViewHolder puts the entry at the bound position into the holder's text view.
 * onCreateViewHolder inflates one row layout per holder and wraps it in ChangelogHolder, which
 * looks up the text view once so binding never searches the view tree.
 */
package app.room.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.fenbevio.cometwifidatabase.R;

public final
class ChangelogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled only in the constructor, so the count stays at two unless other code edits this
     * public list.
     */
    public final ArrayList<String> entries = new ArrayList<>();

    public ChangelogAdapter(Context appContext) {

        final Resources resources = appContext.getResources();
        entries.add(resources.getString(R.string.changelog_punkt_eins));
        entries.add(resources.getString(R.string.changelog_punkt_zwei));
    }

    @Override
    public final int getItemCount() {
        return entries.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Safe only because onCreateViewHolder always returns a ChangelogHolder; there is a single
        // view type.
        final ChangelogHolder holder = (ChangelogHolder) viewHolder;
        final AppCompatTextView textView = holder.textView;

        textView.setText(entries.get(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_changelog_texte, parent, false);

        return new ChangelogHolder(view);
    }

    public static
    final class ChangelogHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView textView;

        public ChangelogHolder(View view) {
            super(view);
            // Looked up once per holder; later binds reuse this reference.
            this.textView = view.findViewById(R.id.changelog_text_text_view);
        }
    }
}
