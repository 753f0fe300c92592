/*
 * Supplies autocomplete suggestions for delivery destinations. The full list stays in allItems. A
 * filter built for the text field matches the typed query against state, zip, alternate zip, city
 * and a formatted label, then publishes the matches into suggestions. Every ArrayAdapter read
 * (getItem, getCount) goes through suggestions, so nothing is offered until a query of two or more
 * characters has been filtered. Both the row text and the text put into the field come from the
 * same format string.
 */
package ua.nordemex.ui.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.usa_destinations.DeliveryFromUsaDestination

class DeliveryFromUsaAdapter(mContext: Context, private val resourceId: Int, private val allItems: ArrayList<DeliveryFromUsaDestination>) : ArrayAdapter<DeliveryFromUsaDestination>(mContext, resourceId, allItems) {

    private val TAG: String = "DeliveryFromUsaAdapter"

    /**
     * Format string filled with state short name, city, zip and title, in that order, for the row
     * label, the selected text and label matching.
     */
    private val outputStringId = R.string.delivery_from_usa_destination_holder

    /**
     * Starts empty and is replaced as a whole by publishResults; positions used by the adapter
     * index this list, not allItems.
     */
    var suggestions: ArrayList<DeliveryFromUsaDestination> = ArrayList()

    override fun getItem(position: Int): DeliveryFromUsaDestination? {
        return suggestions[position]
    }

    override fun getCount(): Int {
        return suggestions.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        try {
            if (convertView == null) {
                // The context is cast to Activity to get its inflater, so the adapter must be
                // built with an Activity context.
                val inflater = (context as Activity).layoutInflater
                convertView = inflater.inflate(resourceId, parent, false)
            }

            val destination = getItem(position)
            val viewText = convertView!!.findViewById<TextView>(R.id.destination_label)
            viewText.text = context.getString(outputStringId, destination?.stateShortName, destination?.cityName, destination?.zip, destination?.title)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "BaseError", e)
        }

        return convertView!!
    }

    override fun getFilter(): Filter {
        return destinationFilter
    }

    private val destinationFilter = object : Filter() {
        // Gives the text written into the field when a suggestion is picked, identical to the
        // label shown in its row.
        override fun convertResultToString(resultValue: Any): CharSequence {
            val destination = resultValue as DeliveryFromUsaDestination
            return mContext.getString(outputStringId, destination.stateShortName, destination.cityName, destination.zip, destination.title)
        }

        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            // This runs on a worker thread, so the matches are collected in a list of its own and
            // handed to suggestions in publishResults. Queries shorter than 2 characters match
            // nothing.
            if (charSequence == null || charSequence.toString() == "" || charSequence.toString().length < 2) {
                return FilterResults()
            }
            val suggestions = ArrayList<DeliveryFromUsaDestination>()
            // Every field is lowercased before the contains checks, so matching ignores case on
            // both sides.
            val filter = charSequence.toString().toLowerCase()
            for (destination in allItems) {
                val title = destination.title?.toLowerCase()
                val stateShortName = destination.stateShortName?.toLowerCase()
                val zipCode = destination.zip.toString().toLowerCase()
                val zipAlt = destination.zipAlt.toString().toLowerCase()
                val city = destination.cityName?.toLowerCase()
                if (stateShortName!!.contains(filter)
                        || zipCode.contains(filter)
                        || zipAlt.contains(filter)
                        || city!!.contains(filter)
                        || mContext.getString(outputStringId, stateShortName, city, zipCode, title).contains(filter)) {
                    suggestions.add(destination)
                }
            }

            // The comparator returns 1 when only the first city starts with the query, which
            // orders such cities after those that do not. The sort is stable, so within each group
            // the order of allItems is kept.
            suggestions.sortWith(Comparator<DeliveryFromUsaDestination> { destination, t1 ->
                when {
                    destination.cityName!!.startsWith(filter) && t1.cityName!!.startsWith(filter) -> 0
                    destination.cityName!!.startsWith(filter) -> 1
                    t1.cityName!!.startsWith(filter) -> -1
                    else -> 0
                }
            })

            val filterResults = FilterResults()
            // publishResults, on the UI thread, makes this list the suggestions that getCount reads.
            filterResults.values = suggestions
            filterResults.count = suggestions.size
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
            // A FilterResults with no values, such as the one returned for short queries, yields
            // an empty list and clears the suggestions.
            suggestions = filterResults?.values as? ArrayList<DeliveryFromUsaDestination> ?: ArrayList()
            notifyDataSetChanged()
        }
    }
}
