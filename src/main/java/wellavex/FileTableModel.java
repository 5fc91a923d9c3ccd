/*
 * Swing table model that shows the name, size and hash of a list of FileItem objects in three
 * columns. setItems and clearItems change the list and then notify the table so it repaints.
 */
package wellavex;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class FileTableModel extends AbstractTableModel
{
	ArrayList<FileItem> items = null;
	
	public FileTableModel()
	{
		items = new ArrayList<FileItem>();
	}
	
	public FileItem getItem(int index)
	{
		return items.get(index);
	}
	
	public void setItems(ArrayList<FileItem> items)
	{
		// Stores the caller's list itself, so a later clearItems empties that same list.
		this.items = items;
		fireTableDataChanged();
	}
	
	public void clearItems() {
		items.clear();
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() {return items.size();}
	@Override
	public int getColumnCount() {return 3;}
	
	@Override
	public String getColumnName(int column)
	{
		String[] s = {"ファイル名", "サイズ", "ハッシュ"};
		return s[column];
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Returns an empty cell instead of throwing when the table asks for a row the list no
		// longer has.
		if (rowIndex >= items.size())
			return null;
		switch (columnIndex)
		{
		case 0:
			return items.get(rowIndex).name;
		case 1:
			// The long size is boxed to a Long for the table.
			return items.get(rowIndex).size;
		case 2:
			return items.get(rowIndex).hash;
		default:
			return null;
		}
	}
}
