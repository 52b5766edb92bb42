/*
 * Binds VehicleInfo items to rows of layout vehicle_line. Each call builds a
 * MainFragment.VehicleSummary from the vehicle id to get the distance and engine-hour labels. It
 * then fills in the description, the expiration date and the mileage text.
 */
package com.telnonor.carmaintenance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.VehicleInfo;

import java.util.ArrayList;

public class VehicleAdapter extends ArrayAdapter<VehicleInfo> {

    public VehicleAdapter(Context context, ArrayList<VehicleInfo> arrayResult) {
        super(context, 0, arrayResult);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        VehicleInfo vehicleInfo = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vehicle_line, parent, false);
        }

        // A new summary is built on every bind. getItem must return non-null here, since getId()
        // is called on the result directly.
        MainFragment.VehicleSummary vehicleSummary = new MainFragment.VehicleSummary(vehicleInfo.getId());

        TextView descView = (TextView) convertView.findViewById(R.id.vehicleDescription);
        // A maker, type and plate of A, B and C show as "A B - C".
        descView.setText( String.format("%s %s - %s", vehicleInfo.getMaker(), vehicleInfo.getType(), vehicleInfo.getLicensePlate() ) );

        TextView expirationText = (TextView) convertView.findViewById(R.id.txtLastUpdate);
        expirationText.setText(MaintenanceUtils.formatMonthDay(vehicleInfo.getExpirationDate()));

        TextView txtMileage = (TextView)convertView.findViewById(R.id.txtMileage);
        txtMileage.setText(vehicleSummary.getDistanceLabel());

        // The engine-hours band is shown or hidden on every bind because a recycled row may come
        // from a vehicle with the opposite setting. Its text is refreshed only when the band is
        // shown.
        if(vehicleSummary.hasEngineHours()){
            TextView txtEngineHours = (TextView)convertView.findViewById(R.id.txtEngineHours);
            txtEngineHours.setText(vehicleSummary.getEngineHoursLabel());
            convertView.findViewById(R.id.band200).setVisibility(View.VISIBLE);
        }
        else{
            convertView.findViewById(R.id.band200).setVisibility(View.GONE);
        }


        // Backgrounds alternate by position parity and are reset on each bind for the same
        // recycling reason.
        if(position%2 == 1){
            convertView.setBackgroundColor(Color.parseColor("#37474f"));
        }
        else{
            convertView.setBackgroundColor(Color.parseColor("#546e7a"));
        }


        // Return the completed view to render on screen
        return convertView;
    }

}
