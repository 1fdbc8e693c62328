/*
 * Displays the details of one exchange item. onCreateView reads the parcelable "ITEM" argument,
 * inflates one of three layouts by item type and fills it through a populate method. Each populate
 * method first fills the shared name and date header, then turns hashtags in the description into
 * tappable links that open HashtagActivity. The last created fragment is kept in a static field,
 * so the static refresh can re-populate a household view in place when an updated copy of the same
 * item arrives. Every populate method looks views up in contentView, so it can only run after
 * onCreateView has inflated it.
 */
package com.ea.gp.thesims4companion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HashtagActivity;
import com.ea.gp.thesims4companion.misc.DateUtils;
import com.ea.gp.thesims4companion.misc.HAL;
import com.ea.gp.thesims4companion.misc.PriceUtils;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EATrayBlueprintMetadata;
import com.ea.gp.thesims4companion.models.EATrayRoomBlueprintMetadata;
import com.ea.gp.thesims4companion.models.EATraySimMetadata;
import com.ea.gp.thesims4companion.views.SimView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the EAExchangeEnvelope passed under the "ITEM" argument. EXCHANGE_HOUSEHOLD is a household,
 * EXCHANGE_BLUEPRINT is a lot, and every other type, including unknown ones, gets the room layout.
 */
public class InformationFragment extends Fragment {

    /**
     * Assigned at the end of every onCreateView, so it points at the most recently created view of
     * any item type; refresh reads it.
     */
    private static InformationFragment INSTANCE = null;

    private View contentView;
    /**
     * Set from the arguments in onCreateView and swapped by refresh; every populate method reads
     * it.
     */
    private EAExchangeEnvelope item;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments or a missing "ITEM" key fail at once instead of leaving item null for
        // the populate methods.
        if(args == null || !args.containsKey("ITEM")) {
            throw new IllegalStateException("No item to show information");
        }
        item = args.getParcelable("ITEM");
        switch(item.getType()) {
            case EAExchangeEnvelope.EXCHANGE_HOUSEHOLD:
                contentView = inflater.inflate(R.layout.layout_household_description, null);
                populateHousehold();
                break;
            case EAExchangeEnvelope.EXCHANGE_BLUEPRINT:
                contentView = inflater.inflate(R.layout.layout_lot_description, null);
                populateLot();
                break;
            default:
                contentView = inflater.inflate(R.layout.layout_room_description, null);
                populateRoom();
                break;
        }

        // Assigned only after the layout is filled, so refresh never sees a fragment whose
        // contentView is still null.
        INSTANCE = this;

        return contentView;
    }

    protected void populateHeader() {
        TextView itemName = (TextView)contentView.findViewById(R.id.item_name);
        TextView itemShareDate = (TextView)contentView.findViewById(R.id.item_share_date);
        // toUpperCase without a Locale uses the device's default locale rules.
        itemName.setText(item.getName().toUpperCase());
        itemShareDate.setText(DateUtils.getDateStringFromUUID(item.getUUID()));
    }

    protected void populateHousehold() {
        populateHeader();
        TextView description = (TextView) contentView.findViewById(R.id.descDescContentTV);
        makeHashtagClickableDescription(description);
        EATraySimMetadata[] sims = item.getHouseholdSims();
        int familyCount = sims.length;
        LinearLayout contents = (LinearLayout) contentView.findViewById(R.id.simsList);
        // Clearing first matters because refresh calls this again on the same view; without it
        // every sim would be listed a second time.
        contents.removeAllViews();
        // After the loop this holds the last SimView added, or null if the array is empty or every
        // sim was skipped.
        SimView sv = null;
        for (int i = 0; i < familyCount; i++) {
            // Sims with age "1" are not listed
            if(!sims[i].age.equals("1")) {
                sv = new SimView(getActivity());
                sv.setModel(sims[i]);
                contents.addView(sv);
            }
        }
        // The last shown sim has no divider.
        if (sv != null) {
            sv.hideDivider();
        }
    }

    protected void populateLot() {
        populateHeader();
        TextView description = (TextView) contentView.findViewById(R.id.descDescContentTV);
        TextView lotType = (TextView) contentView.findViewById(R.id.lotType);
        TextView lotValue = (TextView) contentView.findViewById(R.id.lotValue);
        TextView lotSizeLabel = (TextView)contentView.findViewById(R.id.lotSizeLabel);
        lotSizeLabel.setText(getString(R.string.lot_size));
        TextView dimensions = (TextView) contentView.findViewById(R.id.lotDimensions);
        TextView numBeds = (TextView) contentView.findViewById(R.id.numBeds);
        TextView numBathrooms = (TextView) contentView.findViewById(R.id.numBathrooms);
        EATrayBlueprintMetadata blueprint = item.getBlueprintData();
        makeHashtagClickableDescription(description);
        lotType.setText(HAL.translateRoomOrLot("", blueprint.venueTypeStringKey, getActivity()));
        lotValue.setText(PriceUtils.getFormattedPrice(getActivity(), blueprint.priceValue));
        // %s uses each value's string form, so sizeX 20 and sizeZ 30 show as "20 x 30".
        dimensions.setText(String.format("%s x %s", blueprint.sizeX, blueprint.sizeZ));
        numBathrooms.setText(String.valueOf(blueprint.numBathrooms));
        numBeds.setText(String.valueOf(blueprint.numBedrooms));
    }

    protected void populateRoom() {
        populateHeader();
        TextView description = (TextView)contentView.findViewById(R.id.descDescContentTV);
        TextView roomType = (TextView)contentView.findViewById(R.id.roomType);
        TextView roomValue = (TextView)contentView.findViewById(R.id.roomValue);
        TextView dimensions = (TextView)contentView.findViewById(R.id.roomDimensions);
        EATrayRoomBlueprintMetadata room = item.getRoomBlueprintData();
        makeHashtagClickableDescription(description);
        roomType.setText(HAL.translateRoomOrLot("", room.roomTypeStringKey, getActivity()));
        roomValue.setText(PriceUtils.getFormattedPrice(getActivity(), room.priceValue));
        dimensions.setText(String.format("%s x %s", room.sizeX, room.sizeZ));
    }

    protected void makeHashtagClickableDescription(TextView description) {
        // The description is parsed as HTML first, so matching runs on the rendered text and the
        // span offsets line up with what the TextView shows.
        SpannableString ss = new SpannableString(Html.fromHtml(item.getDescription()));
        // A hashtag is "#" followed by one or more characters that are neither whitespace nor "#",
        // so "#a#b" yields the two tags "a" and "b", and a lone "#" matches nothing.
        String hashtagExp="#([^\\s\\#]+)";
        Pattern p=Pattern.compile(hashtagExp);
        Matcher m=p.matcher(ss);
        while(m.find()){
            int startIndex= m.start();
            int endIndex=(m.end());
            if (m.hitEnd()) {
                endIndex=m.end();
            }
            // Group 1 leaves out the "#": for "#sims4 fun" the span covers "#sims4" but "sims4" is
            // sent. It is final so the anonymous span can capture it.
            final String hashTagWord = m.group(1);
            ClickableSpan span=new ClickableSpan(){

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getActivity(), HashtagActivity.class);
                    intent.putExtra("HASHTAG", hashTagWord);
                    startActivity(intent);
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either edge.
            ss.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        description.setText(ss);
        // Without LinkMovementMethod, taps on the ClickableSpans would never reach their onClick.
        description.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does nothing if no view was created or the fragment is detached. Only a household item is
     * replaced, and only by the same item: another item opened on top of this screen leaves it
     * alone. Other item types ignore the update.
     */
    public static void refresh(EAExchangeEnvelope updatedItem) {
        // isAdded excludes a fragment removed from its activity, where getActivity returns null
        // and the populate calls would build views without a context.
        if(INSTANCE == null || !INSTANCE.isAdded()) {
            Log.d("InformationFragment", "INSTANCE=null");
            return;
        }
        // updatedItem must not be null, because its uuid field is read here.
        if(INSTANCE.item.getType() == EAExchangeEnvelope.EXCHANGE_HOUSEHOLD && INSTANCE.item.uuid.equals(updatedItem.uuid)) {
            INSTANCE.item = updatedItem;
            // Re-runs on the existing contentView; the header and description are overwritten, and
            // the sims list is rebuilt because populateHousehold clears it first.
            INSTANCE.populateHousehold();
            Log.d("InformationFragment", "INSTANCE re-populated");
        }
    }
}
