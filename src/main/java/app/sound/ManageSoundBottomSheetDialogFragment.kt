/*
 * Shows a bottom sheet listing the sound outputs passed in the fragment arguments, marks the
 * selected ones with a check, and hands the tapped output back through the fragment result API
 * before closing. Outputs travel as Bundles keyed "name", "type" and "selected", which
 * soundOutputToBundle writes and soundOutputFromBundle reads, both for the arguments and for the
 * result. The list goes from newInstance into the arguments, is decoded lazily in soundOutputList,
 * is paired with icons and then handed to the adapter in onViewCreated. A row tap calls the
 * adapter's listener, which posts the result under RESULT_ACTION_KEY_SELECT and dismisses the
 * sheet.
 */
package app.sound

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnotor.lorlalia.fninefitnesstraining.meet.R
import model.SoundOutput
import utils.hide
import utils.show

class ManageSoundBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Pairs an output with the drawable resource id shown beside its name.
     */
    data class SoundOutputItem(
        val soundOutput: SoundOutput,
        val icon: Int
    )

    // View variables

    private lateinit var soundOutputRecyclerAdapter: SoundOutputAdapter

    // Input variables

    private val soundOutputList: List<SoundOutput> by lazy {
        // Read on first use in onViewCreated; requireArguments throws if the fragment was built
        // without arguments, and a missing list gives an empty sheet.
        requireArguments().getParcelableArrayList<Bundle>("soundOutputs").orEmpty().map { soundOutputFromBundle(it) }
    }

    private fun toSoundOutputItems(soundOutputList: List<SoundOutput>): List<SoundOutputItem> {
        // The icon is looked up from the output's type string.
        return soundOutputList.map { SoundOutputItem(it, SoundOutputResources.getDrawableRes(it.type)) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_sound_output_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val soundOutputRecyclerView = view.findViewById<RecyclerView>(R.id.soundOutputRecyclerView)
        val linearLayoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        soundOutputRecyclerView.layoutManager = linearLayoutManager

        // The same lambda is handed to every ViewHolder, so all rows report through this one
        // place.
        soundOutputRecyclerAdapter = SoundOutputAdapter { soundOutput ->
            setFragmentResult(
                requestKey = RESULT_ACTION_KEY_SELECT,
                result = soundOutputToBundle(soundOutput)
            )
            // Dismissing right after posting the result means a single tap both selects and
            // closes.
            dismiss()
        }

        soundOutputRecyclerView.adapter = soundOutputRecyclerAdapter
        soundOutputRecyclerAdapter.setItems(toSoundOutputItems(soundOutputList))
    }

    private class SoundOutputAdapter(private val listener: (SoundOutput) -> Unit)
        : RecyclerView.Adapter<SoundOutputAdapter.ViewHolder>() {

        private val items: MutableList<SoundOutputItem> = mutableListOf()
        private fun getItem(position: Int) = items[position]

        class ViewHolder(itemView: View, private val listener: (SoundOutput) -> Unit)
            : RecyclerView.ViewHolder(itemView) {

            fun bind(item: SoundOutputItem) {
                itemView.findViewById<ImageView>(R.id.soundOutputItemIconView)
                    .setImageResource(item.icon)

                itemView.findViewById<TextView>(R.id.soundOutputItemLabelView)
                    .text = item.soundOutput.name

                val checkImageView = itemView.findViewById<ImageView>(R.id.soundOutputItemCheckImageView)
                // Both branches set visibility because holders are reused; without the hide, a row
                // could keep the check of an earlier item.
                checkImageView.apply { if (item.soundOutput.selected) show() else hide() }

                // Set again on every bind so a reused row reports the item it now shows, not an
                // earlier one.
                itemView.setOnClickListener {
                    listener(item.soundOutput)
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_item_list_sound_output,
                parent,
                false
            ), listener)
        }

        /**
         * Replaces the whole list and redraws every row; an empty list leaves an empty sheet.
         */
        fun setItems(dataList: List<SoundOutputItem>) {
            items.clear()
            items.addAll(dataList)
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size
    }

    companion object {

        /**
         * The request key a caller listens on; its result Bundle holds the tapped output's name,
         * type and selected flag.
         */
        const val RESULT_ACTION_KEY_SELECT = "ManageSoundBottomSheetDialogFragment::result_action_key_select"

        /** The output under the keys that soundOutputFromBundle reads. */
        private fun soundOutputToBundle(soundOutput: SoundOutput) =
            bundleOf("name" to soundOutput.name, "type" to soundOutput.type, "selected" to soundOutput.selected)

        /**
         * Missing keys fall back to an empty string and false, so a partial Bundle still yields an
         * output.
         */
        fun soundOutputFromBundle(bundle: Bundle): SoundOutput {
            val name = bundle.getString("name", "")
            val type = bundle.getString("type", "")
            val selected = bundle.getBoolean("selected", false)
            return SoundOutput(name, type, selected)
        }

        fun newInstance(soundOutputList: List<SoundOutput>): ManageSoundBottomSheetDialogFragment {
            val fragment = ManageSoundBottomSheetDialogFragment()
            // The list travels in the arguments, so a sheet that the system recreates shows it again.
            fragment.arguments = bundleOf("soundOutputs" to ArrayList(soundOutputList.map(::soundOutputToBundle)))
            return fragment
        }
    }
}
