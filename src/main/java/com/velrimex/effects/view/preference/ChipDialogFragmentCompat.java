/*
 * Shows an editable list of text chips for a ChipPreference inside a preference dialog. onCreate
 * fills chips from the preference store or, after recreation, from the saved bundle.
 * onBindDialogView hands that list to a ChipAdapter laid out by a FlowLayoutManager. The add
 * button opens a second dialog that inserts new text at the front of the adapter, and a positive
 * close saves the adapter's data back through the preference.
 */
package com.velrimex.effects.view.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.velrimex.effects.R;
import com.velrimex.effects.adapter.ChipAdapter;
import com.velrimex.effects.utils.DensityUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.FlowLayoutManager;
import com.velrimex.effects.view.RightSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChipDialogFragmentCompat extends PreferenceDialogFragmentCompat {
    private ChipAdapter adapter;
    private RecyclerView chipList;
    private ArrayList<String> chips;

    /**
     * PreferenceDialogFragmentCompat finds its preference through the "key" argument, so the
     * fragment must be created here for getPreference to find the ChipPreference.
     */
    public static ChipDialogFragmentCompat newInstance(
            String key) {
        final ChipDialogFragmentCompat fragment =
                new ChipDialogFragmentCompat();
        final Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Throws ClassCastException if the preference with this key is not a ChipPreference.
     */
    private ChipPreference getChipPreference() {
        return ((ChipPreference) getPreference());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        chipList = view.findViewById(R.id.chipList);
        MaterialButton add = view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        adapter = new ChipAdapter();
        // The adapter receives the list that onCreate loaded, since onCreate runs before the
        // dialog view is bound.
        adapter.setData(chips);

        FlowLayoutManager layoutManager = new FlowLayoutManager();
        chipList.setLayoutManager(layoutManager);
        chipList.addItemDecoration(new RightSpaceItemDecoration(DensityUtils.dp2px(getContext(), 5)));
        chipList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            chips = getChipPreference().loadChips();
        } else {
            // The bundle key matches the preference's storage key, and the list restored is what
            // chips held when the state was saved.
            chips = savedInstanceState.getStringArrayList("textFloatTextRandom");
        }
    }

    @Override
    protected View onCreateDialogView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.dialog_chip, null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancelling discards the edits, and ChipPreference.saveChips writes nothing for an empty
        // list.
        if (positiveResult) {
            List<String> chips = adapter.getData();
            getChipPreference().saveChips(chips);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("textFloatTextRandom", chips);
    }

    private void showAddDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add, null);
        AppCompatEditText editText = dialogView.findViewById(R.id.text);
        editText.setHint("请输入文字");
        editText.setSingleLine(false);
        editText.setLines(3);
        editText.setMaxLines(3);
        builder.setTitle("添加文字");
        builder.setView(dialogView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String str = editText.getText().toString();
                // The AlertDialog still closes after this listener returns, so empty input is
                // dropped after the toast.
                if (TextUtils.isEmpty(str)) {
                    ToastUtils.showToastMessage("输入不能为空");
                    return;
                }
                // Index 0 puts the newest text first.
                adapter.addItem(0, str);
            }
        });
        // Only the two buttons close this dialog, not the back key or a touch outside it.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", null);
        builder.show();
    }

}
