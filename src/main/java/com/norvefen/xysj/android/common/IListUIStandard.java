package com.norvefen.xysj.android.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.norvefen.xysj.android.data.parse.BaseParse;
import com.norvefen.xysj.android.net.Request;

/**
 * The parts a list screen supplies: its views, the request of a page and the parsing of a reply.
 */
public interface IListUIStandard<T> {
	public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState);

	public ListView createListView();

	public Request<T> createRequest();

	/** Parses a reply and puts its items into the list. */
	public BaseParse<?> parseData(T response);
}
