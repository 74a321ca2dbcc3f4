/*
 * Renders a track's partial splits as rows showing distance, split time, accumulated time, average
 * pace and a fast or slow marker. Each row reads its values straight from the Partial at that
 * position, with both times formatted by Utilities.formatTimeLong.
 */
package es.vallatec.loc.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribedex.common.Utilities;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Partial;

import java.text.DecimalFormat;
import java.util.List;

public class PartialsAdapter extends BaseAdapter
{

	private Context mContext;

	private List<Partial> mPartials;

	public PartialsAdapter(Context context, List<Partial> partials)
	{
		mContext = context;
		mPartials = partials;
	}

	@Override
	public int getCount()
	{
		// A null list reads as zero rows.
		return (mPartials == null) ? 0 : mPartials.size();
	}

	public List<Partial> getList()
	{
		return mPartials;
	}

	@Override
	public Object getItem(int position)
	{
		return mPartials.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{

		Partial entry = mPartials.get(position);
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.listrow_partial, null);
		}
		((LinearLayout) convertView.findViewById(R.id.partialRow)).setVisibility(LinearLayout.VISIBLE);
		TextView txtDistancce = ((TextView) convertView.findViewById(R.id.kilometer));
		// A zero kilometre value is shown as the literal 0 instead of its formatted string.
		if (entry.getKm() == 0)
		{
			txtDistancce.setText("0");
		}
		else
		{
			txtDistancce.setText(entry.getStrKm());
		}
		TextView txtTime = ((TextView) convertView.findViewById(R.id.time));
		final String time = Utilities.formatTimeLong(entry.getTime());
		txtTime.setText(time);
		TextView txtTimeAccomulate = ((TextView) convertView.findViewById(R.id.time_accomulate));
		final String timeAccomulate = Utilities.formatTimeLong(entry.getTimeAcumulate());
		txtTimeAccomulate.setText(timeAccomulate);

		TextView txtSpeed = ((TextView) convertView.findViewById(R.id.speed));
		// Keeps at most two decimals and drops trailing zeros, so 5.456 becomes 5.46 and 5.0
		// becomes 5, followed by the min/km unit.
		DecimalFormat df = new DecimalFormat("#.##");
		final String average = df.format(entry.getAverageSpeed());
		txtSpeed.setText(average + " min/km");

		ImageView imageStatus = ((ImageView) convertView.findViewById(R.id.status));
		// Fast wins when both flags are set; with neither, INVISIBLE hides the icon but keeps its
		// space in the layout.
		if (entry.isFast())
		{
			imageStatus.setImageResource(R.drawable.fast);
			imageStatus.setVisibility(ImageView.VISIBLE);
		}
		else if (entry.isSlow())
		{
			imageStatus.setImageResource(R.drawable.slow);
			imageStatus.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			imageStatus.setVisibility(ImageView.INVISIBLE);
		}

		return convertView;
	}

}
