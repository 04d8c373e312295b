/*
 * Shows each Plant as a checkbox row labelled with its getTen text and stores the tick on the
 * Plant itself through setCheck, so a choice survives row recycling. getPlantList reads the
 * choices back by filtering the same list that the rows write into.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Plant;

/**
 * Holds the caller's list directly, so ticks made here are visible to anyone else who holds that
 * list.
 */
public class AdapterChoosePlant extends RecyclerView.Adapter<AdapterChoosePlant.Viewholder> {
    Context             context;
    private List<Plant> plantList;

    public AdapterChoosePlant(Context context, List<Plant> plants) {
        this.context = context;
        plantList = plants;
    }

    /**
     * Builds a new list with only the ticked plants, in the adapter's order, holding the same
     * objects. It returns an empty list when nothing is ticked.
     */
    public List<Plant> getPlantList() {
        List<Plant> plants = new ArrayList<>();
        for (Plant plant : plantList) {

            if (plant.isCheck()) {
                plants.add(plant);
            }

        }
        return plants;


    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_plant, parent, false);

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, final int position) {
        holder.checkBox.setText(plantList.get(position).getTen());
        // A recycled row shows this entry's own choice, not the one it showed before.
        holder.checkBox.setChecked(plantList.get(position).isCheck());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the box has already toggled, so its current state is
                // the user's new choice for this plant.
                plantList.get(position).setCheck(holder.checkBox.isChecked());
            }
        });
    }


    @Override
    public int getItemCount() {
        return plantList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private
        CheckBox checkBox;

        public Viewholder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.check);
        }
    }
}
