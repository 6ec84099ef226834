/*
 * Lists transactions with their narration, a reformatted timestamp and the amount converted to
 * points. The conversion divides each amount by the Point_Value preference read through
 * PrefManager, and the sign of the amount picks the brackets and the colour. ViewHolder finds its
 * three text views once, and onBindViewHolder only sets their contents.
 */
package com.milevia.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.milevia.dailyebasket.R
import com.milevia.model.TransactionData
import com.milevia.network.PrefManager
import java.text.SimpleDateFormat
import java.util.Locale

class TransactionAdapter(private var context: Context, private var list: List<TransactionData>) : RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_transaction, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: TransactionAdapter.ViewHolder, position: Int) {
        val modelTransaction = list.get(position)
        // Input is month-day-year in 12-hour time with seconds, with the server's English AM/PM
        // markers. Output is day, short month and two-digit year in the device locale.
        val date = SimpleDateFormat("MM-dd-yyyy h:mm:ss a", Locale.US)
        val newformat = SimpleDateFormat("dd MMM yy  hh:mm a", Locale.getDefault())

        val date_one = modelTransaction.dateTime
        // A new PrefManager is built on each bind to read the point ratio.
        val prefManager = PrefManager(context)
        var date_final: String? = null
        // A null or unparseable dateTime is caught here; date_final stays null and the time row is
        // shown empty.
        try {
            date_final = newformat.format(date.parse(date_one))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.row_transaction_narration.text = modelTransaction.narration

        val amount_one = modelTransaction.amount.toString()
        val point_ratio = prefManager.getString("Point_Value")!!.toDouble()
        val amount = amount_one.toDouble()
        // Example: amount -50 with Point_Value 0.5 gives -100.0, shown as "(-100.0)" in red;
        // amount 20 gives "(+40.0)" in green.
        val final_points = amount / point_ratio
        // The branch tests the amount's text for a minus sign rather than comparing the number
        // with zero.
        if (amount_one.contains("-")) {
            holder.row_transaction_amount.text = "($final_points)"
            holder.row_transaction_amount.setTextColor(context.resources.getColor(R.color.red_one))
        } else {
            holder.row_transaction_amount.text = "(+$final_points)"
            holder.row_transaction_amount.setTextColor(context.resources.getColor(R.color.green_one))
        }
        holder.row_transaction_time.text = date_final

    }

    /**
     * Caches the row's text views once per holder, so binding does no lookups.
     */
    class ViewHolder(private val itemview: View) : RecyclerView.ViewHolder(itemview) {
        val row_transaction_narration = itemview.findViewById<TextView>(R.id.row_transaction_narration)
        val row_transaction_time = itemview.findViewById<TextView>(R.id.row_transaction_time)
        val row_transaction_amount = itemview.findViewById<TextView>(R.id.row_transaction_amount)

    }
}
