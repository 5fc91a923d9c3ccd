/*
 * Holds every component in static fields, which the other classes reach through MainApp. main
 * builds the window, task manager and options. online builds the client, listener and file manager
 * in that order. offline tears them down, and exit goes offline before closing tasks and options.
 * Each operation brackets its work with window busy or scan flags and applyState, and it reports
 * success or failure as an o or x message.
 */
package wellavex;

public class MainApp
{
    static ClientManager client = null;
    static TaskListener   listen = null;
    static FileManager    files = null;
    static OptionManager  option = null;
    static TaskManager    tasks = null;
    static MainView       window = null;
    
    public static void main(String[] args)
    {
        window = MainView.getInstance();
        tasks = new TaskManager();
        option = new OptionManager("config.ini");
    }
    
    public static void exit()
    {
        try {
            // Going offline first saves the upload list and withdraws its entries from the server
            // before the process ends.
            offline();
            tasks.close();
            option.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the process exits even when a close step throws.
            System.exit(0);
        }
    }
    
    public static void online()
    {
        try {
            window.setBusy(true);
            window.applyState();
            // The client must come first, because the FileManager constructor sends ADD through
            // MainApp.client and copies its host and listen port.
            client = new ClientManager();
            listen = new TaskListener();
            files = new FileManager("upload.ini");
            window.setOnline(true);
            window.putMessage("o サーバー接続 <" + option.host + ">");
        } catch (Exception e) {
            try {
                // On failure, whatever connections did open are closed, and the failure message is
                // still shown if closing throws.
                if (client != null) client.close();
                if (listen != null) listen.close();
            } catch (Exception ex) {
            } finally {
                window.putMessage("x サーバー接続 <" + option.host + ">");
            }
        } finally {
            window.setBusy(false);
            window.applyState();
            // Runs after both success and failure. If files was never created, update fails and
            // shows its x message.
            update();
        }
    }
    
    public static void offline()
    {
        try {
            window.setBusy(true);
            window.setOnline(false);
            window.applyState();
            
            // Files close before the client because that close sends DEL over the connection.
            // Dropped once closed, so a second offline does not save its emptied list.
            if (files != null) files.close();
            files = null;
            if (client != null) client.close();
            if (listen != null) listen.close();
            window.modelSearch.clearItems();
            window.putMessage("o サーバー切断");
        } catch (Exception e) {
            window.putMessage("x サーバー切断");
        } finally {
            window.setBusy(false);
            window.applyState();
        }
    }
    
    public static void update()
    {
        try {
            window.setScan(true);
            window.applyState();
            files.updateItems();
            window.putMessage("o リスト更新 <" + option.updir + ">");
        } catch (Exception e) {
            window.putMessage("x リスト更新 <" + option.updir + ">");
        } finally {
            window.setScan(false);
            window.applyState();
        }
    }
    
    public static void search(String word)
    {
        try {
            // Replaces an empty query so the LS request always carries an argument.
            if (word.length() == 0) word = ".";
            client.search(word);
            window.putMessage("o ファイル検索 <" + word + ">");
        } catch (Exception e) {
            window.putMessage("x ファイル検索 <" + word + ">");
            // Any search failure, including a broken connection, takes the whole client offline.
            offline();
        }
    }
    
    public static void download(FileItem item)
    {
        try {
            TaskDownload task = new TaskDownload(item);
            tasks.addItem(task);
        } catch (Exception e) {}
    }
    
    public static void cancel(TaskAbstract task)
    {
        try {
            tasks.deleteItem(task);
        } catch (Exception e) {}
    }
    
}
