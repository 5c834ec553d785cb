/*
 * Holds a titled group of IconifiedText entries plus a checked flag that starts false; setData
 * keeps the given list itself, so later changes to it show through getData.
 */
package com.ym.jitv.ui.universal;

import com.ym.jitv.Model.IconifiedText;

import java.util.ArrayList;

public class GroupItem 
{
	private String title;
	private ArrayList<IconifiedText> data;
	private boolean checked = false;
	
	public GroupItem()
	{
	}
	
	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		this.title = title;
	}

	public ArrayList<IconifiedText> getData() 
	{
		return data;
	}

	public void setData(ArrayList<IconifiedText> data) 
	{
		this.data = data;
	}

	public boolean isChecked() 
	{
		return checked;
	}

	public void setChecked(boolean checked) 
	{
		this.checked = checked;
	}


}
