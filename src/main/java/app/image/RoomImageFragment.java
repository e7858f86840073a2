/*
 * Fragment that edits the name and icon of the room held by the shared ProfileSelector, in place.
 * Every keystroke writes straight into profile.name. The icon is never set here; updateIcon only
 * reads it back, once when the view is built and again when the sheet calls after a pick. The
 * fragment saves nothing itself.
 */
package app.image;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.dialog.ImageChooserSheetForContext;
import app.settings.ProfileSelector;
import app.util.AppHelper;

import org.fenbevio.cometwifidatabase.R;

/**
 * Room tab of the room editor: the room's name and icon. A tap on the icon opens the icon sheet;
 * the chosen icon is written into ProfileSelector.profile, and the sheet calls updateIcon.
 */
public final class RoomImageFragment extends Fragment
{
  /**
   * Null until onCreateView runs, which is why updateIcon checks it.
   */
  public AppCompatImageView iconView;

  @Override
  public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState)
  {
    final View view = pInflater.inflate(R.layout.fragment_room_edit_image, pContainer, false);
    // The watcher keeps this instance and reads its profile field again on each edit.
    final ProfileSelector roomState = ProfileSelector.getInstance();
    iconView = view.findViewById(R.id.raum_icon_circle_image_view);
    iconView.setOnClickListener(pView -> {
      // A new sheet for each tap, handed this fragment so it can call updateIcon back.
      final ImageChooserSheetForContext sheet = new ImageChooserSheetForContext(requireContext(), this);
      // The sheet handles a pick only while dirty, then clears the flag and closes.
      sheet.dirty = true;
      sheet.show();
    });
    final AppCompatEditText nameEditText = view.findViewById(R.id.raum_name_edit_text);
    // Set before the watcher is added, so filling in the stored name doesn't write it back.
    nameEditText.setText(roomState.profile.name);
    // A changed name makes the save menu send the room to the server.
    nameEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(final CharSequence pText, final int pStart, final int pCount, final int pAfter)
      {
      }

      @Override
      public void onTextChanged(final CharSequence pText, final int pStart, final int pBefore, final int pCount)
      {
      }

      @Override
      public void afterTextChanged(final Editable pEditable)
      {
        // Every change overwrites the name, including clearing it.
        roomState.profile.name = pEditable.toString();
      }
    });
    // Shows the stored icon before the view is returned.
    updateIcon();
    return view;
  }

  /**
   * Shows the icon the room currently has.
   */
  public final void updateIcon()
  {
    // A call before the view exists does nothing.
    if (iconView != null)
    {
      // AppHelper turns the icon name into a drawable id; requireContext throws if the fragment is
      // no longer attached.
      iconView.setImageResource(AppHelper.getResourceIdByName(requireContext(), ProfileSelector.getInstance().profile.iconName));
    }
  }
}
