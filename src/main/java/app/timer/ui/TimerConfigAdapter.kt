package app.timer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.background.TimerCheckListener
import app.background.TimerClickListener
import ralvarel.webasto.R
import ralvarel.webasto.activities.TimerConfig

/*
Adapter della configurazione del timer: per ogni riga imposta nome e valore,
mostra lo Switch solo se il parametro è abilitato e associa TimerCheckListener
allo Switch e TimerClickListener alla riga.
*/
class TimerConfigAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both must be set before the adapter is queried. Reading them earlier throws, and getItemCount reads
     * timers.size.
     */
    lateinit var timers: ArrayList<Parameter>
    lateinit var timerConfig: TimerConfig

    override fun getItemCount(): Int = timers.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(viewGroup.context)
        // Inflated without attaching, because the RecyclerView adds the row itself.
        val view = inflater.inflate(R.layout.timer_config_type, viewGroup, false) as ConstraintLayout
        val holder: SwitchViewHolder = SwitchViewHolder(view)
        holder.layout = view
        holder.titleView = view.findViewById<TextView>(R.id.timerConfigName)
        holder.subtitleView = view.findViewById<TextView>(R.id.timerConfigValue)
        holder.toggle = view.findViewById<Switch>(R.id.configSwitch)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SwitchViewHolder).apply {
            val toggle = toggle
            titleView.text = timers[position].name
            subtitleView.text = timers[position].value
            // GONE also frees the switch's space for disabled parameters.
            toggle.visibility = if (timers[position].enabled) View.VISIBLE else View.GONE

            // A recycled holder still carries the previous row's listener. It is replaced with one
            // bound to this position.
            toggle.setOnCheckedChangeListener(null)
            toggle.setOnCheckedChangeListener(TimerCheckListener(this@TimerConfigAdapter, position))
            // The position is captured at bind time and stays until the row is bound again.
            layout.setOnClickListener(TimerClickListener(this@TimerConfigAdapter, position))
        }
    }
}
