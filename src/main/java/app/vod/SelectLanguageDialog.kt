/*
 * Shows a full-window dialog that lists the languages offered by the activity's current video and
 * reports the one the user taps. The companion show puts the caller's current locale and callback
 * on a new instance before showing it. onViewCreated turns the view model's language tags into
 * Locale objects and passes them, with that locale, to a private adapter. A tapped row goes
 * through the adapter's callback to languageCallback, and then the dialog dismisses itself.
 */
package app.vod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import decoration.SpacingDecoration
import java.util.Locale
import utils.PermissionUtils.dimenPx
import utils.hide
import utils.visible

class SelectLanguageDialog : DialogFragment() {

    /**
     * Set by show before the dialog appears; if it is null, a tap only dismisses the dialog.
     */
    var languageCallback: ((Locale) -> Unit)? = null
    /**
     * Copied to the adapter once in onViewCreated, so changing it later does not update the rows.
     */
    var selectedLocale: Locale? = null
    /**
     * Scoped to the activity, so this is the same instance other parts of that activity use to
     * hold the vod being played.
     */
    private val viewModel: VodPlayerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(VodPlayerViewModel::class.java)
    }

    private fun dismissDialog(view: View) {
        dialog?.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_vod_select_language, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A tap on the root frame layout dismisses the dialog.
        view?.findViewById<View>(R.id.dialog_frame_layout)?.setOnClickListener { dismissDialog(it) }

        // Stretches the window to the whole screen instead of the dialog's default size.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(viewItem: View, savedInstanceState: Bundle?) {
        // Each supported tag becomes a Locale; with no vod or no languages the list is empty and
        // no rows appear.
        val list =
            viewModel.vod?.supportedLanguages?.map { Locale.forLanguageTag(it) } ?: emptyList()

        val recyclerView = viewItem.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(requireContext())

        val layoutInflter = LayoutInflater.from(requireContext())

        // The choice reaches the caller before the dialog closes; apply then passes the current
        // locale to the adapter, whose setter refreshes all rows.
        recyclerView.adapter = LanguageAdapter(list, layoutInflter) {
            this@SelectLanguageDialog.languageCallback?.invoke(it)
            dismiss();
        }.apply { selectedLocale = this@SelectLanguageDialog.selectedLocale }

        recyclerView.setHasFixedSize(true)

        val space = dimenPx(recyclerView.context, com.solnotor.lorlalia.fninefitnesstraining.R.dimen.element_spacing)
        recyclerView.addItemDecoration(
            SpacingDecoration(
                space, true, false
            ).includeEdge(true)
        )

        dialog?.setCanceledOnTouchOutside(true);
    }

    private class LanguageAdapter(
        private val locales: List<Locale>,
        private val layoutInflater: LayoutInflater,
        private val callback: (Locale) -> Unit
    ) :
        androidx.recyclerview.widget.RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

        /**
         * Redraws every row so that only the row matching the new value shows the indicator.
         */
        var selectedLocale: Locale? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class LanguageViewHolder(view: View) :
            androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

            /**
             * Both branches set visibility, and the listener is set on every bind, because holders
             * are reused for other positions.
             */
            fun bind(locale: Locale, selected: Boolean, callback: (Locale) -> Unit) {
                itemView.findViewById<TextView>(R.id.language).text = locale.displayName
                if (selected) {
                    itemView.findViewById<View>(R.id.selected).visible()
                } else {
                    itemView.findViewById<View>(R.id.selected).hide()
                }

                itemView.setOnClickListener { callback(locale) }
            }
        }

        override fun onCreateViewHolder(
            parent: android.view.ViewGroup,
            viewType: Int
        ): LanguageViewHolder {
            val view = layoutInflater.inflate(R.layout.item_vod_language, parent, false)
            return LanguageViewHolder(view)
        }

        override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
            val locale = locales[position]
            // Selection relies on Locale equality, so tags must match exactly: a current locale of
            // "en" does not mark a row built from "en-US".
            holder.bind(locale, locale == selectedLocale) { callback(locale) }
        }

        override fun getItemCount(): Int {
            return locales.size
        }
    }

    companion object {
        /**
         * Both values are stored as plain fields on the instance rather than in arguments.
         */
        fun show(fragmentManager: FragmentManager, currentLocale: Locale, callback: (lang: Locale) -> Unit) {
            val dialog = SelectLanguageDialog()
            dialog.selectedLocale = currentLocale
            dialog.languageCallback = callback
            dialog.show(fragmentManager, "SelectLangBottomDialog")
        }
    }
}
