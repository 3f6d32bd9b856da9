/*
 * Binds a list of AddItemModel rows to recycler rows, each with two EditTexts. Each holder's
 * watchers write edits straight into the holder's current model, so the static editModelArrayList
 * always holds what is typed. onBindViewHolder swaps the model before setting the text, so a
 * recycled view moves over to its new row.
 */
package com.zentedor.app;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Item rows of ItemActivity, each an editable name and quantity. The list is kept in the static
 * editModelArrayList, which ItemActivity reads back on accept and on a scan.
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

    /**
     * Static, so it is shared by all instances and replaced by each new adapter.
     */
    public static ArrayList<AddItemModel> editModelArrayList;
    private LayoutInflater inflater;

    public CustomAdapter(Context ctx, ArrayList<AddItemModel> editModelArrayList) {
        inflater = LayoutInflater.from(ctx);
        CustomAdapter.editModelArrayList = editModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rv_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The row's model is set first, so the watchers fired by setText write to this row.
        holder.model = editModelArrayList.get(position);
        holder.edtItemName.setText(holder.model.getItemNameValue());
        // A quantity of 0 shows as an empty field, and an empty field writes 0 back.
        holder.edtQty.setText(holder.model.getQty() > 0 ? String.valueOf(holder.model.getQty()) : "");
    }

    @Override
    public int getItemCount() {
        return editModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        EditText edtItemName, edtQty;
        /**
         * Set in onBindViewHolder; the watchers read it on every change.
         */
        AddItemModel model;

        public MyViewHolder(View itemView) {
            super(itemView);
            edtItemName = (EditText) itemView.findViewById(R.id.edtItemName);
            edtQty = (EditText) itemView.findViewById(R.id.edtQty);
            edtItemName.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit copies the whole text into the model.
                    model.setItemNameValue(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            edtQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing a field that read "12" stores 0; any other text is parsed as an
                    // int.
                    model.setQty(s.length() > 0 ? Integer.parseInt(s.toString()) : 0);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
