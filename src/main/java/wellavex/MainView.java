/*
 * Builds the client's one window: a row of action buttons with a search field, a table of search
 * results, a task list with a cancel button, and a log. Each user action hands a MainApp call to a
 * new thread through run, so the work happens off the event thread. The busy, online and scan
 * flags are set from outside and decide, through applyState, which buttons are enabled. The
 * setters only store a flag, so applyState must follow them for the buttons to change.
 */
package wellavex;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

public class MainView extends JFrame
{
	private static MainView instance = null;
	FileTableModel modelSearch = new FileTableModel();
	JList<TaskAbstract> listTask = new JList<TaskAbstract>();
	JTextArea areaLog = new JTextArea(8, 30);
	private JTable tableSearch = new JTable(modelSearch);
	private JTextField fieldSearch = new JTextField(20);
	JButton buttonOnline = new JButton("接続");
	private JButton buttonOffline = new JButton("切断");
	private JButton buttonUpdate = new JButton("更新");
	private JButton buttonSearch = new JButton("検索");
	private JButton buttonDownload = new JButton("ダウンロード");
	private JButton buttonCancel = new JButton("取消");
	private boolean busy = false;
	private boolean online = false;
	private boolean scan = false;
	
	/**
	 * Creates and shows the window on the first call and returns that same window afterwards.
	 */
	public static MainView getInstance()
	{
		if (instance == null)
		{
			instance = new MainView();
			instance.setVisible(true);
		}
		return instance;
	}
	
	private MainView()
	{
		super("wellavex");
		// Actions run off the event thread, so the window stays live while they work.
		buttonOnline.addActionListener(e -> run(MainApp::online));
		buttonOffline.addActionListener(e -> run(MainApp::offline));
		buttonUpdate.addActionListener(e -> run(MainApp::update));
		// One listener serves both the button and Enter in the field; the field text is read when
		// the worker thread runs.
		ActionListener search = e -> run(() -> MainApp.search(fieldSearch.getText()));
		buttonSearch.addActionListener(search);
		fieldSearch.addActionListener(search);
		buttonDownload.addActionListener(e -> download());
		tableSearch.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					download();
			}
		});
		buttonCancel.addActionListener(e ->
		{
			// The selection is read on the event thread, so the task cancelled is the one selected
			// at the click.
			TaskAbstract task = listTask.getSelectedValue();
			if (task != null)
				run(() -> MainApp.cancel(task));
		});
		// Closing the window does nothing by itself; shutdown is left to MainApp.exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				run(MainApp::exit);
			}
		});
		
		JPanel north = new JPanel();
		north.add(buttonOnline);
		north.add(buttonOffline);
		north.add(buttonUpdate);
		north.add(fieldSearch);
		north.add(buttonSearch);
		north.add(buttonDownload);
		JPanel task = new JPanel(new BorderLayout());
		task.add(new JScrollPane(listTask));
		task.add(buttonCancel, BorderLayout.SOUTH);
		JPanel south = new JPanel(new GridLayout(1, 2));
		south.add(task);
		areaLog.setEditable(false);
		// Lines come from worker threads: follow them to the end.
		((DefaultCaret)areaLog.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		south.add(new JScrollPane(areaLog));
		add(north, BorderLayout.NORTH);
		add(new JScrollPane(tableSearch));
		add(south, BorderLayout.SOUTH);
		applyState();
		pack();
	}
	
	/**
	 * Each call starts its own thread and this method does not queue them, so two quick clicks can
	 * run two MainApp calls at once.
	 */
	private void run(Runnable action)
	{
		new Thread(action).start();
	}
	
	private void download()
	{
		int row = tableSearch.getSelectedRow();
		// Checking the button makes a double click obey the same state as the button, so nothing
		// downloads unless the window is ready.
		if (row >= 0 && buttonDownload.isEnabled())
		{
			FileItem item = modelSearch.getItem(row);
			run(() -> MainApp.download(item));
		}
	}
	
	public void putMessage(String msg)
	{
		areaLog.append(msg + "\n");
	}
	
	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}
	
	public void setOnline(boolean online)
	{
		this.online = online;
	}
	
	public void setScan(boolean scan)
	{
		this.scan = scan;
	}
	
	public void applyState()
	{
		// Example: online true, busy false and scan true give ready false, so all five buttons are
		// off; once scan is false, connect stays off and the other four turn on.
		boolean ready = online && !busy && !scan;
		buttonOnline.setEnabled(!online && !busy);
		buttonOffline.setEnabled(ready);
		buttonUpdate.setEnabled(ready);
		buttonSearch.setEnabled(ready);
		buttonDownload.setEnabled(ready);
	}
}
