// Stand-in for Matisse's picker screen (com.zhihu.matisse.ui.MatisseActivity), written from its
// callers: lists the pictures under the public Pictures folder, lets the user tick up to
// maxSelectable of them and returns their paths.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MatisseActivity extends Activity {
    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private SelectionCreator spec;
    private BaseAdapter adapter;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = SelectionCreator.current;
        if (spec == null) {
            finish();
            return;
        }
        setRequestedOrientation(spec.orientation);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), spec.mimeTypes);

        GridView grid = new GridView(this);
        grid.setColumnWidth(spec.gridExpectedSize);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return cell(position, (FrameLayout) convertView);
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setGravity(Gravity.CENTER);
        grid.setEmptyView(empty);

        okButton = new Button(this);
        okButton.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, selected));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(empty, new LinearLayout.LayoutParams(-1, -2));
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(okButton, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        refreshOkButton();
    }

    /** Adds the files of the given types under dir, sub-folders included. */
    private void collect(File dir, Set<MimeType> types) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, types);
            } else {
                for (MimeType type : types) {
                    if (type.matches(child.getName())) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }

    /** A square thumbnail with a badge telling whether (and as which) it is chosen. */
    private View cell(int position, FrameLayout cell) {
        if (cell == null) {
            cell = new FrameLayout(this);
            cell.setLayoutParams(new AbsListView.LayoutParams(-1, spec.gridExpectedSize));
            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumb, new FrameLayout.LayoutParams(-1, -1));
            TextView badge = new TextView(this);
            badge.setBackgroundColor(0xFF1E88E5);
            badge.setTextColor(0xFFFFFFFF);
            badge.setPadding(12, 4, 12, 4);
            cell.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        String path = files.get(position).getAbsolutePath();
        if (spec.imageEngine != null) {
            spec.imageEngine.loadThumbnail(this, (int) (spec.gridExpectedSize * spec.thumbnailScale),
                    (ImageView) cell.getChildAt(0), Uri.fromFile(files.get(position)));
        }
        TextView badge = (TextView) cell.getChildAt(1);
        int index = selected.indexOf(path);
        badge.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
        badge.setText(spec.countable ? String.valueOf(index + 1) : "✓");
        return cell;
    }

    private void toggle(int position) {
        String path = files.get(position).getAbsolutePath();
        if (!selected.remove(path)) {
            if (selected.size() >= spec.maxSelectable) {
                Toast.makeText(this, "最多只能选择" + spec.maxSelectable + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        refreshOkButton();
    }

    private void refreshOkButton() {
        okButton.setText("确定(" + selected.size() + "/" + spec.maxSelectable + ")");
        okButton.setEnabled(!selected.isEmpty());
    }
}
