/*
 * Binds a list of File objects, owned and filled by the picker, to rows showing an icon, name,
 * modification date, size and MIME type. The owner refills the list in place and calls
 * setCurrentDir, which names the File instance to draw as the ".." parent-folder row and triggers
 * a redraw. getView reuses row views through a FileCellHolder tag and picks each icon from the
 * MIME type.
 */
package com.valdarex.hlc.svc.sub.etc.filepick;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.util.CursorUtils;
import app.util.FileUtils;
import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

final class FileListAdapter extends BaseAdapter {
	
	private final HlcBaseFragmentActivity activity;
	/**
	 * The owner's own list object is kept, so its edits show here after notifyDataSetChanged.
	 */
	private final ArrayList files;
	/**
	 * Identity of the row drawn as ".."; getView compares it with ==, so it must be the very
	 * object the owner put in the list.
	 */
	private File currentDir;
	private final SimpleDateFormat dateFormat;
	
	public FileListAdapter(HlcBaseFragmentActivity activity, ArrayList files) {
		this.activity = activity;
		this.files = files;
		this.dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
	}
	
	/**
	 * 상위폴더 이동(..) 항목으로 표시할 디렉토리를 설정하고 목록을 갱신한다.
	 * @param currentDir 현재 디렉토리 (없으면 null)
	 */
	public void setCurrentDir(File currentDir) {
		this.currentDir = currentDir;
		this.notifyDataSetChanged();
	}
	
	/**
	 * The MIME prefix picks image, audio, video or text; other types count as documents by suffix,
	 * e.g. "application/pdf" ends with "/pdf". A null type falls back to the path, where only a
	 * case-insensitive ".snb" ending gives the document icon, and everything else gets the unknown
	 * icon.
	 */
	private int iconForMime(String mimeType, String filePath) {
		if (mimeType != null) {
			if (mimeType.startsWith("image/")) {
				// 이미지 파일
				return DrawableRes.img32x32_type_image;
			} else if (mimeType.startsWith("audio/")) {
				// 오디오 파일
				return DrawableRes.img32x32_type_audio;
			} else if (mimeType.startsWith("video/")) {
				// 비디오 파일
				return DrawableRes.img32x32_type_vedio;
			} else if (mimeType.startsWith("text/")) {
				// 텍스트 파일
				return DrawableRes.img32x32_type_doc;
			} else {
				// 그 외의 경우
				final String[] docPostfix = {
					"/pdf", 
					"/postscript", 
					"msword", 
					"ms-excel", 
					"ms-powerpoint", 
					"x-mspowerpoint", 
					"x-msexcel", 
					"x-mspowerpoint", 
					".document", 
					".presentation", 
					".sheet", 
					"xml"
				};
				for (String postfix : docPostfix) {
					if (mimeType.endsWith(postfix)) return DrawableRes.img32x32_type_doc;
				}
			}
		} else if (filePath != null) {
			// snb 문서인 경우
			final String filePathLCase = filePath.toLowerCase();
			if (filePathLCase.endsWith(".snb")) 
				return DrawableRes.img32x32_type_doc;
		}
		// 그 외의 경우 알 수 없는 파일로 지정한다.
		return DrawableRes.img32x32_type_unknown;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing.
		if (files.size() > position) return files.get(position);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileCellHolder holder;
		// A new row is inflated and its child views are cached in a holder stored as the view tag;
		// a recycled row reads that holder back.
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(activity, LayoutIds.filepicker_list_cell, null);
			holder = new FileCellHolder();
			convertView.setTag(holder);
			holder.typeIcon = (ImageView) convertView.findViewById(ViewIds.fileType);
			holder.nameText = (TextView) convertView.findViewById(ViewIds.fileName);
			holder.dateText = (TextView) convertView.findViewById(ViewIds.fileDate);
			holder.sizeText = (TextView) convertView.findViewById(ViewIds.fileSize);
			holder.mimeText = (TextView) convertView.findViewById(ViewIds.fileMimeType);
		} else 
			holder = (FileCellHolder) convertView.getTag();
		
		// 화면에 표시할 데이터 설정
		final File file = (File) files.get(position);
		final int iconRes;
		// Row kind: 0 is the ".." row, 1 a file, 2 a folder; only kind 0 shows ".." in place of
		// the name and has no date.
		final int mode;
		if (file.isFile()) {
			// 파일인 경우
			final String filePath = file.getAbsolutePath();
			String mimeType = FileUtils.getMimeType(filePath);
			
			iconRes = iconForMime(mimeType, filePath);
			mode = 1;
			holder.mimeText.setText(mimeType);  // MIME 타입을 표시한다.
			holder.sizeText.setText(CursorUtils.formatFileSize(file.length()));  // 파일 크기를 표시한다.
		} else {
			// 디렉토리인 경우
			if (currentDir != null && file == currentDir) {
				// ".." 항목으로 지정한다.
				iconRes = DrawableRes.img32x32_moveup;
				mode = 0;
			} else {
				iconRes = DrawableRes.img32x32_folder;
				mode = 2;
			}
			
			// 디렉토리인 경우, 하위의 데이터 개수를 표시한다.
			final String [] subFiles = file.list();
			// An unreadable folder makes list() return null, which is shown as "0" like an empty
			// one; hidden entries are counted too.
			if (subFiles != null && subFiles.length > 0) holder.sizeText.setText(String.valueOf(subFiles.length));
			else holder.sizeText.setText("0");
			// Cleared so the ".." row shows no date; ordinary folders get their date again below.
			holder.dateText.setText(null);  // 날짜 초기화
			holder.mimeText.setText(null);  // MIME 타입은 표시하지 않음
		}
		
		// 아이콘 출력
		if (iconRes != holder.iconRes) {
			// setImageResource is skipped when the recycled row already shows this icon.
			holder.iconRes = iconRes;
			holder.typeIcon.setImageResource(iconRes);
		}
		
		// 파일명 출력
		if (mode == 0) {
			holder.nameText.setText("..");  // 상위폴더 이동인 경우, ".."을 표시한다.
		} else {
			holder.nameText.setText(file.getName());
			// A Date kept on the date view's tag is reused across bindings, so each bind only
			// resets its time instead of allocating.
			Date lastDate = (Date) holder.dateText.getTag();
			if (lastDate == null) {
				lastDate = new Date(file.lastModified());
				holder.dateText.setTag(lastDate);
			} else lastDate.setTime(file.lastModified());
			holder.dateText.setText(dateFormat.format(lastDate));
		}
		return convertView;
	}
	
}
