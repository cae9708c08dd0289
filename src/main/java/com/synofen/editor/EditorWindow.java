/*
 * Lists the .ogg files in a chosen folder in a Swing table, lets the user edit three metadata
 * fields per file, and writes them back, deletes files, previews audio and packs everything into a
 * .pk3 archive. A scan reads each file with OggMetadata.read on a SwingWorker and turns it into a
 * HornRecord row held by the inner table model. Cell edits change those records and set their
 * dirty flag, and save and export call OggMetadata.write off the event thread for each dirty
 * record, clearing the flag on success. The busy flag, changed only through setBusy around every
 * background job, disables editing, most buttons and closing until the worker's done() clears it.
 */
package com.synofen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public final class EditorWindow extends JFrame {
    /**
     * Background for rows whose Status column reads "Unsaved".
     */
    private static final Color UNSAVED_ROW_COLOR = new Color(255, 247, 204);
    /**
     * Background for any status other than "Saved" or "Unsaved", which from the model means
     * "Unreadable" or "Check file/name".
     */
    private static final Color PROBLEM_ROW_COLOR = new Color(255, 226, 226);

    /**
     * home stays fixed and is used by the audio player and as the default export directory; sounds
     * starts as home/Horns and is replaced when the user picks another folder.
     */
    private final Path home; private Path sounds;
    private final HornTableModel model=new HornTableModel();
    /**
     * Anonymous subclass so each row can be coloured by its status.
     */
    private final JTable table=new JTable(model){private static final long serialVersionUID=1L;
        @Override public Component prepareRenderer(TableCellRenderer r,int row,int col){Component c=super.prepareRenderer(r,row,col);
            // The view row is converted to a model row because the sorter and filter reorder and
            // hide rows, and column 5 is the derived status text.
            if(isRowSelected(row)) c.setBackground(getSelectionBackground());else{String st=String.valueOf(model.getValueAt(convertRowIndexToModel(row),5));
                // Every branch sets a colour because Swing reuses one renderer component for many
                // cells, so a colour left from one row would otherwise carry over to the next.
                if("Unsaved".equals(st)) c.setBackground(UNSAVED_ROW_COLOR);else if(!"Saved".equals(st)) c.setBackground(PROBLEM_ROW_COLOR);else c.setBackground(getBackground());}
            return c;}};
    private final TableRowSorter<HornTableModel> sorter=new TableRowSorter<>(model); private final AudioPreview player;
    private final JLabel location=new JLabel(), status=new JLabel("Ready"); private final JProgressBar progress=new JProgressBar();
    private final JTextField search=new JTextField(22); private final JButton refresh=new JButton("Refresh"), save=new JButton("Save Metadata"), delete=new JButton("Delete selected..."), export=new JButton("Export PK3..."), cancelExport=new JButton("Cancel export"), play=new JButton("Play"), stop=new JButton("Stop"), open=new JButton("Open Horns folder"), choose=new JButton("Choose folder...");
    /**
     * cancelRequested is atomic because the cancel button sets it on the event thread while the
     * export worker and Pk3Exporter read it on the background thread.
     */
    private final AtomicBoolean cancelRequested=new AtomicBoolean(); private boolean busy;

    /**
     * DO_NOTHING_ON_CLOSE hands the close decision to the listener, which refuses while a job
     * runs, asks before dropping unsaved edits and stops playback before disposing. The scan at
     * the end fills the table asynchronously after construction.
     */
    public EditorWindow(Path home){super("SynoFen Editor");this.home=home;this.sounds=home.resolve("Horns");this.player=new AudioPreview(home);setMinimumSize(new Dimension(820,480));setSize(1130,720);setLocationRelativeTo(null);setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);addWindowListener(new WindowAdapter(){@Override public void windowClosing(WindowEvent e){if(busy){JOptionPane.showMessageDialog(EditorWindow.this,"An operation is in progress.");return;}if(!confirmDiscard())return;player.stop();dispose();}});initUi();scan();}

    private void initUi(){JPanel top=new JPanel(new BorderLayout(6,9));top.setBorder(BorderFactory.createEmptyBorder(12,12,7,12));JPanel loc=new JPanel(new FlowLayout(FlowLayout.LEFT,7,0));JLabel h=new JLabel("Horns:");h.setFont(h.getFont().deriveFont(Font.BOLD));loc.add(h);loc.add(location);loc.add(choose);top.add(loc,BorderLayout.NORTH);JPanel tools=new JPanel(new FlowLayout(FlowLayout.LEFT,7,1));tools.add(refresh);tools.add(save);tools.add(delete);tools.add(export);tools.add(play);tools.add(stop);tools.add(open);tools.add(new JLabel("   Filter:"));tools.add(search);top.add(tools,BorderLayout.CENTER);add(top,BorderLayout.NORTH);
        // AUTO_RESIZE_OFF keeps the preferred widths and gives a horizontal scroll bar instead of
        // squeezing columns. The selection listener keeps the delete button in step with whether a
        // row is selected.
        table.setRowHeight(25);table.setAutoCreateRowSorter(false);table.setRowSorter(sorter);table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);table.setFillsViewportHeight(true);table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);table.getTableHeader().setResizingAllowed(true);table.getColumnModel().getColumn(0).setPreferredWidth(155);table.getColumnModel().getColumn(1).setPreferredWidth(110);table.getColumnModel().getColumn(2).setPreferredWidth(60);table.getColumnModel().getColumn(3).setPreferredWidth(380);table.getColumnModel().getColumn(4).setPreferredWidth(360);table.getColumnModel().getColumn(5).setPreferredWidth(135);sorter.setSortable(2,true);table.getSelectionModel().addListSelectionListener(e->updateDeleteEnabled());updateDeleteEnabled();
        JScrollPane sp=new JScrollPane(table);sp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,12,0,12),sp.getBorder()));add(sp,BorderLayout.CENTER);
        // The progress bar stays hidden until setBusy(true) and is indeterminate by default;
        // doExport switches it to a counted bar and puts it back afterwards.
        JPanel bottom=new JPanel(new BorderLayout(8,6));bottom.setBorder(BorderFactory.createEmptyBorder(6,13,10,13));bottom.add(status,BorderLayout.CENTER);progress.setIndeterminate(true);progress.setVisible(false);progress.setStringPainted(false);progress.setPreferredSize(new Dimension(190,18));JPanel progressPane=new JPanel(new FlowLayout(FlowLayout.RIGHT,6,0));cancelExport.setVisible(false);progressPane.add(cancelExport);progressPane.add(progress);bottom.add(progressPane,BorderLayout.EAST);add(bottom,BorderLayout.SOUTH);
        // Refresh asks first because scan replaces every record. Cancel export only raises the
        // flag, which the worker checks between files, so the file in progress still finishes.
        refresh.addActionListener(e->{if(confirmDiscard())scan();});save.addActionListener(e->saveMetadata(null));delete.addActionListener(e->deleteSelectedHorn());export.addActionListener(e->exportPk3());cancelExport.addActionListener(e->{cancelRequested.set(true);cancelExport.setEnabled(false);showStatus("Cancel attempted; finishing current file...");});play.addActionListener(e->preview());stop.addActionListener(e->{player.stop();showStatus("Playback stopped");});open.addActionListener(e->openFolder());choose.addActionListener(e->chooseFolder());
        search.getDocument().addDocumentListener(new DocumentListener(){public void insertUpdate(DocumentEvent e){filter();}public void removeUpdate(DocumentEvent e){filter();}public void changedUpdate(DocumentEvent e){filter();}});
        // Ctrl+S is bound on the root pane for the whole focused window, so it fires even while
        // the Save button is disabled; the busy check stops a second save from starting during a
        // job.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_DOWN_MASK),"preview");table.getActionMap().put("preview",new AbstractAction(){public void actionPerformed(ActionEvent e){preview();}});getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_DOWN_MASK),"save");getRootPane().getActionMap().put("save",new AbstractAction(){public void actionPerformed(ActionEvent e){if(!busy)saveMetadata(null);}});
        JMenuBar menu=new JMenuBar();JMenu help=new JMenu("Help");JMenuItem inst=new JMenuItem("Instructions");inst.addActionListener(e->JOptionPane.showMessageDialog(this,"""
1. Place DS*.ogg sounds in the Horns folder beside the JAR.
2. Edit Display Name, Hell, and PPPP Comment in the table.
3. 'Save Metadata' writes TITLE, SYNOFEN_HELL, and PPPP_COMMENT.
4. Drag column-header borders to resize columns; scroll horizontally if needed.
5. 'Delete selected' permanently deletes the selected OGG after confirmation.
6. Export PK3 first saves changes, then packages LUA and Horns.

Play requires ffmpeg.exe in the same folder as the JAR.
Stop controls playback inside the editor.
""","SynoFen Editor",JOptionPane.INFORMATION_MESSAGE));help.add(inst);menu.add(help);setJMenuBar(menu);} 

    /**
     * Returns true without prompting when no record is dirty.
     */
    private boolean confirmDiscard(){if(!model.anyDirty())return true;return JOptionPane.showConfirmDialog(this,"There are unsaved metadata edits. Discard them?","Unsaved changes",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION;}
    /**
     * Pattern.quote makes the typed text literal and "(?i)" makes it case-insensitive, so "a.b"
     * matches only the text "a.b", not "axb". Only columns 0, 1, 3 and 4 are searched, never Hell
     * or Status. Trimmed empty text removes the filter.
     */
    private void filter(){String q=search.getText().trim();sorter.setRowFilter(q.isEmpty()?null:RowFilter.regexFilter("(?i)"+Pattern.quote(q),0,1,3,4));showStatus(model.count()+" files ("+table.getRowCount()+" visible), "+model.dirtyCount()+" unsaved edits");}
    /**
     * The chosen path is made absolute and normalized before rescanning.
     */
    private void chooseFolder(){if(!confirmDiscard())return;JFileChooser c=new JFileChooser(sounds.toFile());c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);c.setDialogTitle("Choose an existing Horns folder");if(c.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){sounds=c.getSelectedFile().toPath().toAbsolutePath().normalize();scan();}}
    /**
     * The folder is created first so there is something to open even on first use.
     */
    private void openFolder(){try{Files.createDirectories(sounds);if(!Desktop.isDesktopSupported())throw new IOException("File manager unavailable?");Desktop.getDesktop().open(sounds.toFile());}catch(Exception ex){errorDialog("Unable to open folder",ex);}}

    /**
     * The worker keeps only regular files whose names end in .ogg in any case and sorts them
     * case-insensitively by name. A file that fails to read becomes a row carrying the exception
     * message, so one bad file does not abort the scan. done() reapplies the filter to refresh the
     * status text, and the finally block clears busy even when listing fails.
     */
    private void scan(){setBusy(true);player.stop();location.setText(sounds.toString());showStatus("Scanning OGG metadata...");new SwingWorker<List<HornRecord>,Void>(){@Override protected List<HornRecord> doInBackground()throws Exception{Files.createDirectories(sounds);List<Path> files;try(Stream<Path> s=Files.list(sounds)){files=s.filter(Files::isRegularFile).filter(p->p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg")).sorted(Comparator.comparing(p->p.getFileName().toString(),String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());}List<HornRecord> rows=new ArrayList<>();for(Path p:files){try{OggMetadata.Tags t=OggMetadata.read(p);rows.add(new HornRecord(p,t.title(),t.hell(),t.comment(),null));}catch(Exception ex){rows.add(new HornRecord(p,"",false,"Cant read OGG?: "+ex.getMessage()));}}return rows;}@Override protected void done(){try{model.replace(get());filter();}catch(Exception ex){errorDialog("Cant scan Horns?",ex);}finally{setBusy(false);}}}.execute();}


/**
 * Delete is enabled only when no job runs and a row is selected.
 */
private void updateDeleteEnabled(){delete.setEnabled(!busy&&table.getSelectedRow()>=0);}
/**
 * A cell edit in progress is committed first, and deletion is abandoned if the editor rejects its
 * value. Playback stops before the file is removed. The row leaves the model only after
 * Files.delete succeeds, so a failed delete keeps it listed.
 */
private void deleteSelectedHorn(){if(busy)return;if(table.isEditing()&&!table.getCellEditor().stopCellEditing())return;int vr=table.getSelectedRow();if(vr<0){showStatus("Select a horn to delete");return;}HornRecord record=model.get(table.convertRowIndexToModel(vr));String warning="Permanently delete this OGG file?\n\n"+record.filename+"\n"+record.file.toAbsolutePath()+"\n\nThis will delete the file from disk, not just from the list.\nIt will NOT be moved to the Recycle Bin."+(record.dirty?"\nAny unsaved changes to this horn will be lost.":"");int choice=JOptionPane.showConfirmDialog(this,warning,"Confirm permanent deletion",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);if(choice!=JOptionPane.YES_OPTION)return;player.stop();setBusy(true);showStatus("Deleting "+record.filename+"...");new SwingWorker<Void,Void>(){@Override protected Void doInBackground()throws Exception{Files.delete(record.file);return null;}@Override protected void done(){try{get();model.remove(record);showStatus("Deleted "+record.filename+" ("+model.count()+" files remaining)");}catch(Exception ex){errorDialog("Unable to delete "+record.filename,ex);}finally{setBusy(false);}}}.execute();}
/**
 * The player's return value becomes the status text. Errors it reports later arrive through the
 * callback and are moved onto the event thread with invokeLater before the dialog is shown.
 */
private void preview(){if(table.isEditing())table.getCellEditor().stopCellEditing();int vr=table.getSelectedRow();if(vr<0){showStatus("Select a horn");return;}HornRecord r=model.get(table.convertRowIndexToModel(vr));try{String detail=player.play(r.file,msg->SwingUtilities.invokeLater(()->JOptionPane.showMessageDialog(this,msg,"Audio preview",JOptionPane.ERROR_MESSAGE)));showStatus(detail);}catch(Exception ex){errorDialog("Audio preview borked?",ex);}}

    /**
     * The dirty list is taken as a snapshot before the worker starts. With nothing dirty, the
     * callback runs at once. A record with an error is refused by throwing, so unreadable files
     * are never written. Each success clears its own flag, and failures are collected and at most
     * 15 are shown. done() refreshes the whole table so the Status column catches up, and the
     * callback runs only when every write succeeded.
     */
    private void saveMetadata(Runnable after){if(table.isEditing())table.getCellEditor().stopCellEditing();List<HornRecord> dirty=model.dirtyRecords();if(dirty.isEmpty()){if(after!=null)after.run();else showStatus("Everything is saved");return;}setBusy(true);showStatus("Writing metadata to "+dirty.size()+" files...");new SwingWorker<Integer,Void>(){private final List<String> failed=new ArrayList<>();@Override protected Integer doInBackground(){int n=0;for(HornRecord r:dirty){try{if(r.error!=null)throw new IOException(r.error);OggMetadata.write(r.file,r.title,r.hell,r.comment);r.dirty=false;n++;}catch(Exception ex){failed.add(r.filename+": "+ex.getMessage());}}return n;}@Override protected void done(){try{int wrote=get();model.fireTableDataChanged();showStatus("Saved "+wrote+" file(s); "+failed.size()+" failed");if(!failed.isEmpty())JOptionPane.showMessageDialog(EditorWindow.this,"Some files couldn't be saved?:\n"+String.join("\n",failed.subList(0,Math.min(15,failed.size()))),"Save errors:",JOptionPane.ERROR_MESSAGE);setBusy(false);if(failed.isEmpty()&&after!=null)after.run();}catch(Exception ex){setBusy(false);errorDialog("Metadata save failed",ex);}}}.execute();}

    /**
     * The default name uses the current epoch seconds. A name without .pk3 gets it appended, so
     * "horns" becomes "horns.pk3", and the overwrite check runs on that final path. A null file
     * from the dialog means the user cancelled.
     */
    private void exportPk3(){if(busy)return;if(table.isEditing())table.getCellEditor().stopCellEditing();if(model.count()==0){JOptionPane.showMessageDialog(this,"The Horns folder has no .ogg files :c");return;}FileDialog d=new FileDialog(this,"Save horn PK3",FileDialog.SAVE);d.setDirectory(home.toString());d.setFile("SOHorns_"+(System.currentTimeMillis()/1000)+".pk3");d.setVisible(true);if(d.getFile()==null)return;Path output=Paths.get(d.getDirectory(),d.getFile()).toAbsolutePath().normalize();if(!output.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".pk3"))output=Paths.get(output.toString()+".pk3");if(Files.exists(output)&&JOptionPane.showConfirmDialog(this,"Overwrite "+output+"?","Confirm overwrite",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)return;doExport(output);}

    /**
     * One progress step published by the export worker: the bar value and the status text.
     */
    private record ExportProgress(int completed,String message){}
    /**
     * Records and dirty records are snapshotted first; the copy holds the same record objects, so
     * clearing dirty on the worker also affects the table. The bar maximum is saves plus files, at
     * least 1: with 3 dirty of 10 it is 13, reaches 3 after saving, and packing file k shows 3+k.
     * Validation runs before any write, and cancellation is checked before each save and passed to
     * the packer as a supplier. process shows only the newest chunk because publish can batch
     * several. done() unwraps ExecutionException and treats a cancellation or a raised flag as a
     * status message, not an error. The finally block restores the progress controls and refreshes
     * the table.
     */
    void doExport(Path output){if(busy)return;final List<HornRecord> records=model.copy();final List<HornRecord> dirty=model.dirtyRecords();cancelRequested.set(false);setBusy(true);cancelExport.setEnabled(true);cancelExport.setVisible(true);progress.setIndeterminate(false);progress.setMinimum(0);progress.setMaximum(Math.max(1,dirty.size()+records.size()));progress.setValue(0);progress.setStringPainted(true);showStatus("Checking "+records.size()+" oggs...");new SwingWorker<Void,ExportProgress>(){@Override protected Void doInBackground()throws Exception{Pk3Exporter.validate(records);int saved=0;for(HornRecord r:dirty){if(cancelRequested.get())throw new CancellationException("Export canceled");OggMetadata.write(r.file,r.title,r.hell,r.comment);r.dirty=false;saved++;publish(new ExportProgress(saved,"Saving OGG metadata: "+saved+"/"+dirty.size()));}if(cancelRequested.get())throw new CancellationException("Export canceled");Pk3Exporter.export(records,output,(done,total,name)->publish(new ExportProgress(dirty.size()+done,"Packing sounds: "+done+"/"+total+" \u2014 "+name)),cancelRequested::get);return null;}@Override protected void process(List<ExportProgress> chunks){if(chunks.isEmpty())return;ExportProgress p=chunks.get(chunks.size()-1);progress.setValue(p.completed());showStatus(p.message());}@Override protected void done(){try{get();progress.setValue(progress.getMaximum());showStatus("Export done: "+output);JOptionPane.showMessageDialog(EditorWindow.this,"Created "+output.getFileName()+" with "+records.size()+" OGG files.","Export complete",JOptionPane.INFORMATION_MESSAGE);}catch(Exception ex){Throwable cause=ex instanceof java.util.concurrent.ExecutionException&&ex.getCause()!=null?ex.getCause():ex;if(cause instanceof CancellationException||cancelRequested.get())showStatus("Export canceled. Source OGG files are preserved (previously saved metadata stays saved).");else errorDialog("PK3 export failed",ex);}finally{model.fireTableDataChanged();cancelExport.setVisible(false);progress.setStringPainted(false);progress.setIndeterminate(true);setBusy(false);}}}.execute();}

    /**
     * Play and Stop are left out of this list, so preview stays usable during a job, while the
     * table and delete are disabled.
     */
    private void setBusy(boolean v){busy=v;for(JButton b:new JButton[]{refresh,save,export,choose,open})b.setEnabled(!v);table.setEnabled(!v);progress.setVisible(v);updateDeleteEnabled();}
    /**
     * SwingWorker.get wraps worker failures in ExecutionException, so the cause is unwrapped to
     * show the real message; the heading is also left in the status bar.
     */
    private void showStatus(String s){status.setText(s);} private void errorDialog(String what,Exception ex){Throwable e=ex;if(ex instanceof java.util.concurrent.ExecutionException&&ex.getCause()!=null)e=ex.getCause();JOptionPane.showMessageDialog(this,what+":\n"+e.getMessage(),"SynoFen Editor",JOptionPane.ERROR_MESSAGE);showStatus(what);}

    /**
     * Hell is declared Boolean so JTable draws a checkbox. Only Hell, Display Name and Comment are
     * editable, and only while idle on a readable record. Status is derived in priority order:
     * Unreadable, Unsaved, Check file/name, then Saved. setValueAt marks a record dirty only when
     * the value actually changes, turning null into an empty string, so retyping the same text
     * adds no unsaved edit. copy returns a new list that shares the record objects.
     */
    private final class HornTableModel extends AbstractTableModel{private final ArrayList<HornRecord> records=new ArrayList<>();private final String[] columns={"OGG Filename","Sound ID","Hell","Display Name","PPPP Comment","Status"};@Override public int getRowCount(){return records.size();}@Override public int getColumnCount(){return columns.length;}@Override public String getColumnName(int c){return columns[c];}@Override public Class<?> getColumnClass(int c){return c==2?Boolean.class:String.class;}@Override public boolean isCellEditable(int r,int c){return !busy&&(c==2||c==3||c==4)&&records.get(r).error==null;}@Override public Object getValueAt(int r,int c){HornRecord rec=records.get(r);return switch(c){case 0->rec.filename;case 1->rec.soundId;case 2->rec.hell;case 3->rec.title;case 4->rec.comment;case 5->rec.error!=null?"Unreadable":rec.dirty?"Unsaved":rec.problem()!=null?"Check file/name":"Saved";default->"";};}@Override public void setValueAt(Object v,int r,int c){HornRecord rec=records.get(r);if(c==2){boolean val=Boolean.TRUE.equals(v);if(rec.hell!=val){rec.hell=val;rec.dirty=true;}}else if(c==3){String val=v==null?"":String.valueOf(v);if(!rec.title.equals(val)){rec.title=val;rec.dirty=true;}}else if(c==4){String val=v==null?"":String.valueOf(v);if(!rec.comment.equals(val)){rec.comment=val;rec.dirty=true;}}fireTableRowsUpdated(r,r);showStatus(records.size()+" files, "+dirtyCount()+" unsaved edits");}void replace(List<HornRecord> value){records.clear();records.addAll(value);fireTableDataChanged();}void remove(HornRecord record){int i=records.indexOf(record);if(i>=0){records.remove(i);fireTableRowsDeleted(i,i);}}List<HornRecord> copy(){return new ArrayList<>(records);}HornRecord get(int i){return records.get(i);}int count(){return records.size();}boolean anyDirty(){return dirtyCount()>0;}int dirtyCount(){int n=0;for(HornRecord r:records){if(r.dirty)n++;}return n;}List<HornRecord> dirtyRecords(){List<HornRecord>out=new ArrayList<>();for(HornRecord r:records)if(r.dirty)out.add(r);return out;}}
}
