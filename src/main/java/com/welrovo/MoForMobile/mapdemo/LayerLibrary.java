/*
 * Lists the names of all raw resources by reflecting over the generated R.raw class once, when the
 * object is built.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.welrovo.MobiMelder.Activity.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LayerLibrary
{
	List<Field> m_fields = new ArrayList<Field>();
	
	public LayerLibrary()
	{
		getRawList();
	}
	
	private void getRawList()
	{
		// getFields returns one public field per raw resource, in an order that is not guaranteed.
		Field[] fields = R.raw.class.getFields();
		for (int count=0; count < fields.length; count++)
		{
			m_fields.add(fields[count]);
		}
	}
	
	public List<String> getList()
	{
		List<String> list = new ArrayList<String>();
		for (Field f : m_fields)
		{
			list.add(f.getName());
		}
		
		return list;
	}
}
