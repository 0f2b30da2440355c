/*
 * Builds one row of a challenge prize list. The item carries the prize, the participant type, an
 * avatar URL and a current-participant flag, and its view holder reads them when bound. bindView
 * fills in the row and shows either the user avatar or the team avatar. unbindView undoes each of
 * those changes, so a recycled row starts clean.
 */
package challenge.prize

import com.mikepenz.fastadapter.FastAdapter as ItemListAdapter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import colors.ColorUtils
import com.squareup.picasso.Picasso
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeParticipantsTypes
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengePrize
import com.solnotor.sdk.theme.widget.SolnotorImageView
import com.solnotor.sdk.theme.widget.SolnotorTextView
import app.items.ItemAdapterBase
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import units.DimensionUtils

class PrizeItem(val prize: ChallengePrize, private val participantType: ChallengeParticipantsTypes?, private val imageUrl: String?, private val current: Boolean?) :
    ItemAdapterBase<PrizeItem, PrizeItem.PrizeViewHolder>() {
    override fun getType(): Int {
        return R.id.fastadapter_selectitem_id
    }

    override fun getLayoutRes(): Int {
        return R.layout.listitem_challenge_prize_new
    }

    override fun getLayoutResId(): Int = getLayoutRes()

    override fun createViewHolder(view: View): PrizeViewHolder {
        // Every inflated row is forced to 88dp tall, converted to pixels for the device density,
        // whatever height the layout file declares.
        view.layoutParams = view.layoutParams.apply {
            height = DimensionUtils.dpToPx(88f, view.context)
        }
        return PrizeViewHolder(view)
    }

    class PrizeViewHolder(view: View) : ItemListAdapter.ViewHolder<PrizeItem>(view) {
        private val positionText = itemView.findViewById<SolnotorTextView>(R.id.prize_position)
        private val nameText = itemView.findViewById<SolnotorTextView>(R.id.prize_name)
        private val prizeImage = itemView.findViewById<SolnotorImageView>(R.id.prize_image)
        private val separator = itemView.findViewById<LinearLayout>(R.id.llSeparator)
        /**
         * Copy of the row's original background, taken when the holder is built. unbindView uses
         * it to restore a fresh drawable after bindView has replaced the background with a tint.
         * It is null if the layout sets no background.
         */
        private val defaultBackground = itemView.background?.constantState

        override fun bindView(item: PrizeItem?, payloads: List<Any>) {
            nameText.text = item?.prize?.name ?: ""
            positionText.text = String.format(itemView.context.resources.getString(R.string.challenge_prize_position) ?: "", "${item?.prize?.position}°")

            // The prize image shows the generic prize icon both while loading and on failure, and
            // is drawn with 4dp rounded corners.
            Picasso.get().load(item?.prize?.imageUrl)
                .error(ContextCompat.getDrawable(itemView.context, R.drawable.ic_prize)!!)
                .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.ic_prize)!!)
                .transform(RoundedCornersTransformation(DimensionUtils.dpToPx(4f, itemView.context), 0))
                .into(prizeImage)
            separator.visibility = View.VISIBLE
            // With no participant type, the row shows neither avatar and is never tinted, even
            // when current is true.
            item?.participantType?.let {
                // Any type other than Individual is treated as a team and uses the team avatar
                // view.
                if (item.participantType == ChallengeParticipantsTypes.Individual){
                    itemView.findViewById<SolnotorImageView>(R.id.img_user).visibility= View.VISIBLE
                    Picasso.get().load(item.imageUrl).fit().centerCrop().error(R.drawable.tg_user_profile_user_place_holder).placeholder(R.drawable.tg_user_profile_user_place_holder).into(itemView.findViewById<ImageView>(R.id.img_user))
                }else {
                    itemView.findViewById<SolnotorImageView>(R.id.img_team).visibility= View.VISIBLE
                    Picasso.get().load(item.imageUrl).fit().centerCrop().error(R.drawable.tg_user_profile_user_place_holder).placeholder(R.drawable.tg_user_profile_user_place_holder).into(itemView.findViewById<ImageView>(R.id.img_team))
                }
                // Only an explicit true tints the row; false and null keep the default background.
                // The tint is the primary color with a fixed alpha applied through ColorUtils.
                if(item.current == true){
                    itemView.setBackgroundColor(ColorUtils.withAlpha(ContextCompat.getColor(itemView.context,R.color.color_facility_primary),"28"))
                }
            }

        }

        /**
         * Reverses each change bindView can make, because rows are reused for other prizes.
         * Without hiding both avatars and restoring the background, a later row could show a stale
         * avatar or tint.
         */
        override fun unbindView(item: PrizeItem?) {
            positionText.text = null
            nameText.text = null
            prizeImage.setImageDrawable(null)
            separator.visibility = View.GONE
            itemView.background = defaultBackground?.newDrawable(itemView.resources)
            itemView.findViewById<SolnotorImageView>(R.id.img_user).visibility= View.GONE
            itemView.findViewById<SolnotorImageView>(R.id.img_team).visibility= View.GONE

        }

    }
}
