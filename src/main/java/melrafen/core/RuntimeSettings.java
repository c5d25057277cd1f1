/*
 * Holds the run length and status-dump settings of a simulation and lets a user edit them in a
 * modal Swing dialog. showGUI backs up the current values, builds the dialog and blocks until it
 * is disposed. While it is open, actionPerformed and stateChanged write user edits straight into
 * the fields; OK checks the dump path before closing, and Cancel restores the backup. Outside the
 * dialog, a caller can advance the step with incrementCurrentSimulationStep, ask dumpNow whether a
 * dump is due, and get a step-numbered file name from getCurrentDumpPath. A finalSimulationStep
 * equal to RUN_FOREVER marks an endless run, and dumpWithDelta chooses between periodic dumps and
 * one dump at the final step.
 */
package melrafen.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The object is itself the listener for every button, text field and spinner model in the dialog.
 * Each handler tells the controls apart by comparing the event source with the widget fields, so
 * those fields must be the same instances that were registered in showGUI.
 */
public class RuntimeSettings implements ActionListener, ChangeListener {
	/**
	 * A dumpDelta of DUMP_AT_END leads to just one
	 * status dump using a single path
	 */
	public static long DUMP_AT_END  =-1L;
	/**
	 *  Used as a constant to specify that the simulation
	 *  should run forever until stopped.
	 */
	public static long RUN_FOREVER=Long.MAX_VALUE;
	private static final long serialVersionUID = -3707335057945635159L;
	/**
	 * currentSimulationStep is the step shown as "Next simulation step". finalSimulationStep is
	 * the last value at which incrementCurrentSimulationStep still advances, or RUN_FOREVER.
	 */
	private long currentSimulationStep, finalSimulationStep;
	/**
	 * dumpStatus switches dumping on or off as a whole; dumpWithDelta picks periodic dumps over
	 * the single dump at the final step and is read by dumpNow and getCurrentDumpPath.
	 */
	private boolean dumpStatus, dumpWithDelta;
	/**
	 * Period in steps for periodic dumps; dumpNow uses it as the divisor of the current step.
	 */
	private long dumpDelta;
	private String dumpDeltaPath;
	private String dumpFinalPath;
	
	/*
	 * To save old settings
	 */
	private long oldcurrentSimulationStep, oldfinalSimulationStep;
	/**
	 * These backups are filled at the start of each showGUI call and read back only by the Cancel
	 * branch.
	 */
	private boolean olddumpStatus, olddumpWithDelta;
	private long olddumpDelta;
	private String olddumpDeltaPath;
	private String olddumpFinalPath;
	
	// GUI stuff
	private JDialog gui;
	private JPanel dumpStatusSettingsPanel;
	private JCheckBox dumpStatusActivationCheckBox;
	private JPanel dumpStatusPanel;
	private JRadioButton untilStoppedButton;
	private JPanel runForeverPanel;
	private JLabel timestepsLabel;
	private JPanel runUntilPanel;
	private JSpinner runUntilSpinner;
	private JRadioButton runUntilButton;
	private JPanel stepsPanel;
	private JLabel currentSimulationTimeLabel;
	private JLabel currentSimulationTimeValueLabel;
	private ButtonGroup timeStepsButtonGroup;
	private JButton everyXStepDirectoryButton;
	private JLabel everyXStepDirectoryPanelLabel;
	private JLabel atTheEndDirectoryPanelLabel;
	private JButton atTheEndDirectoryButton;
	private JLabel atTheEndLabel;
	private JRadioButton atTheEndButton;
	private JPanel atTheEndPanel;
	private JTextField everyXStepDirectoryTextField;
	private JPanel everyXStepDirectoryPanel;
	private JLabel everyXStepsLabel;
	private JSpinner everyXStepsSpinner;
	private JRadioButton everyXStepsButton;
	private JPanel everyXStepsPanel;
	private SpinnerNumberModel deltaSpinnerModel;
	private JTextField atTheEndDirectoryTextField;
	private JButton okButton;
	private JButton cancelButton;
	private SpinnerNumberModel everyXStepSpinnerModel;
	/**
	 * Result of the last dialog; set true only by a successful OK.
	 */
	private boolean ack;
	private Dimension screenSize;
	private Dimension mySize;
	
	
	/**
	 * Starts at step 0 with final step 1, dumping on and a delta of 1, so the periodic mode is
	 * chosen and the final-dump path is empty.
	 */
	public RuntimeSettings() {
		this(0,1,true,1,"/home/sampleuser/tester.txt","");
	}
	
	/**
	 * No argument is checked here; only dumpWithDelta is derived. A delta of 5 gives periodic
	 * dumps, while 0 or DUMP_AT_END gives the single final dump.
	 */
	public RuntimeSettings(long currentSimulationStep,
							long finalSimulationStep,
							boolean dumpStatus,
							long dumpDelta,
							String dumpDeltaPath,
							String dumpFinalPath) {
		this.currentSimulationStep=currentSimulationStep;
		this.finalSimulationStep=finalSimulationStep;
		// status dump settings
		this.dumpStatus=dumpStatus;
		this.dumpWithDelta=(dumpDelta>0L);
		this.dumpDelta=dumpDelta;
		this.dumpDeltaPath=dumpDeltaPath;
		this.dumpFinalPath=dumpFinalPath;
		
	}
	
	/**
	 * Each call builds a fresh dialog and fresh widgets, replacing the widget fields, so handlers
	 * always act on the latest dialog. A null parent is accepted, as main uses it.
	 */
	public boolean showGUI(JFrame parent) {
		/* backup old settings (in case of cancel) */
		this.oldcurrentSimulationStep=currentSimulationStep; this.oldfinalSimulationStep=finalSimulationStep;
		this.olddumpStatus=dumpStatus; this.olddumpWithDelta=dumpWithDelta; this.olddumpDelta=dumpDelta;
		this.olddumpDeltaPath=dumpDeltaPath;
		this.olddumpFinalPath=dumpFinalPath;
		this.ack=false;
		
		// The dialog is modal, so the setVisible call at the end of this method does not return
		// until a handler or the close button disposes it.
		gui = new JDialog(parent,true);
		GridBagLayout guiLayout = new GridBagLayout();
		// Only the last row and column get weight, so they take any extra space when the dialog is
		// larger than its contents.
		guiLayout.rowWeights = new double[]{0,0,0,0.1};
		guiLayout.columnWeights = new double[]{0,0,0.1};
		
		gui.setSize(500,400);
		gui.setTitle("Simulation settings");
		gui.getContentPane().setLayout(guiLayout);
		gui.getContentPane().setBackground(new Color(255,255,255));
		// The window's close button only disposes the dialog. Neither OK nor Cancel handling runs
		// in that case.
		gui.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		/****************************/
		/**    CURRENT SIM TIME    **/
		/****************************/
		currentSimulationTimeLabel=new JLabel();
		currentSimulationTimeLabel.setText("Next simulation step: ");
		gui.getContentPane().add(currentSimulationTimeLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
		currentSimulationTimeValueLabel=new JLabel();
		// The step is copied once when the dialog opens and is not refreshed while it is shown.
		currentSimulationTimeValueLabel.setText(new Long(currentSimulationStep).toString());
		gui.getContentPane().add(currentSimulationTimeValueLabel,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
		
		
		/****************************/
		/**    TIMESTEP SETTINGS   **/
		/****************************/
		stepsPanel = new JPanel();
		stepsPanel.setBackground(new Color(255,255,255));
		stepsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(null,"Run",TitledBorder.LEADING,TitledBorder.TOP)));
		stepsPanel.setLayout(new BoxLayout(stepsPanel,BoxLayout.Y_AXIS));
		
		// single row 1
		runUntilPanel = new JPanel();
		runUntilPanel.setBackground(new Color(255,255,255));
		FlowLayout runUntilPanelLayout = new FlowLayout();
		runUntilPanelLayout.setAlignment(FlowLayout.LEFT);
		runUntilPanelLayout.setHgap(0);
		runUntilPanel.setLayout(runUntilPanelLayout);
		stepsPanel.add(runUntilPanel);
		runUntilButton = new JRadioButton();
		runUntilButton.setBackground(new Color(255,255,255));
		runUntilButton.addActionListener(this);
		runUntilPanel.add(runUntilButton);
		/* this buttonGroup unites the following radioButtons */
		timeStepsButtonGroup = new ButtonGroup();
		timeStepsButtonGroup.add(runUntilButton);
		deltaSpinnerModel = new SpinnerNumberModel();		
			// The spinner holds the number of steps still to run, not the final step. With current
			// 10 and final 50 it shows 40; under RUN_FOREVER it shows 0.
			deltaSpinnerModel.setValue(this.finalSimulationStep==RuntimeSettings.RUN_FOREVER?
					new Long(0):
					new Long(this.finalSimulationStep-this.currentSimulationStep));
			deltaSpinnerModel.setMinimum(new Long(0));
			deltaSpinnerModel.setStepSize(new Long(1));
			deltaSpinnerModel.setMaximum(new Long(Long.MAX_VALUE));
		runUntilSpinner = new JSpinner();
		runUntilSpinner.setModel(deltaSpinnerModel);			
		runUntilSpinner.setSize(100,20);
		runUntilSpinner.setBackground(new Color(255,255,255));
		// The listener is attached only after the value, minimum and maximum are set, so building
		// the model does not change finalSimulationStep.
		deltaSpinnerModel.addChangeListener(this);
		runUntilPanel.add(runUntilSpinner);
		timestepsLabel = new JLabel();
		runUntilPanel.add(timestepsLabel);
		timestepsLabel.setText(" timesteps.");
		timestepsLabel.setBackground(new Color(255,255,255));
		
		// single row 2
		runForeverPanel = new JPanel();
		FlowLayout runForeverPanelLayout = new FlowLayout();
		runForeverPanelLayout.setAlignment(FlowLayout.LEFT);
		runForeverPanelLayout.setHgap(0);
		runForeverPanel.setLayout(runForeverPanelLayout);
		runForeverPanel.setBackground(new Color(255,255,255));
		untilStoppedButton = new JRadioButton();
		untilStoppedButton.setText("until stopped.");
		untilStoppedButton.setBackground(new Color(255,255,255));
		untilStoppedButton.addActionListener(this);
		timeStepsButtonGroup.add(untilStoppedButton);
		runForeverPanel.add(untilStoppedButton);
		stepsPanel.add(runForeverPanel);
		
		gui.getContentPane().add(stepsPanel,new GridBagConstraints(0,1,3,2,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		
		/******************************/
		/**    SNAPSHOT SETTINGS     **/
		/******************************/
		dumpStatusPanel = new JPanel();
		dumpStatusPanel.setLayout(new GridBagLayout());
		GridBagConstraints dumpStatusPanelConstraints = new GridBagConstraints();
		dumpStatusPanelConstraints.fill=GridBagConstraints.BOTH;
		dumpStatusPanelConstraints.gridx=0;
		dumpStatusPanelConstraints.gridy=0;
			dumpStatusPanelConstraints.weightx=1;
			dumpStatusPanelConstraints.weighty=0;
		dumpStatusPanelConstraints.gridwidth=1;
		dumpStatusPanelConstraints.gridheight=1;
		dumpStatusPanel.setBackground(new Color(255,255,255));
		dumpStatusPanel.setBorder(BorderFactory.createTitledBorder(null,"Status dumps",TitledBorder.LEADING,TitledBorder.TOP));
		gui.getContentPane().add(dumpStatusPanel,new GridBagConstraints(0,3,3,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		
			// take dumps row
			dumpStatusActivationCheckBox=new JCheckBox();
			dumpStatusActivationCheckBox.setText("dump peer status to file(s)");
			dumpStatusActivationCheckBox.setBackground(new Color(255,255,255));
			dumpStatusActivationCheckBox.addActionListener(this);
			
			JPanel dumpStatusActivationPanel = new JPanel();
			dumpStatusActivationPanel.setBackground(Color.WHITE);
			dumpStatusActivationPanel.add(dumpStatusActivationCheckBox);
			FlowLayout dumpStatusActivationPanelLayout = new FlowLayout();
			dumpStatusActivationPanelLayout.setAlignment(FlowLayout.LEFT);
			dumpStatusActivationPanel.setLayout(dumpStatusActivationPanelLayout);
			dumpStatusPanel.add(dumpStatusActivationPanel,dumpStatusPanelConstraints);
			dumpStatusPanelConstraints.gridy++;
			dumpStatusPanel.add(Box.createRigidArea(new Dimension(10,10)),dumpStatusPanelConstraints);
		
			// snapshot settings
			dumpStatusSettingsPanel=new JPanel();
				dumpStatusSettingsPanel.setBackground(Color.WHITE);
				dumpStatusSettingsPanel.setBorder(BorderFactory.createEmptyBorder(0,15,0,15));
				dumpStatusSettingsPanel.setLayout(new GridBagLayout());
			
				GridBagConstraints dumpStatusSettingsPanelConstraints = new GridBagConstraints();
				
					dumpStatusSettingsPanelConstraints.gridx=0;
					dumpStatusSettingsPanelConstraints.gridy=0;
					dumpStatusSettingsPanelConstraints.weightx=1;
					dumpStatusSettingsPanelConstraints.weighty=0;
						dumpStatusSettingsPanelConstraints.gridwidth=1;
						dumpStatusSettingsPanelConstraints.gridheight=1;
						dumpStatusSettingsPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
						dumpStatusSettingsPanelConstraints.anchor=GridBagConstraints.WEST;
				
				// every x steps
				everyXStepsPanel=new JPanel();
					everyXStepsPanel.setBackground(new Color(255,255,255));
					everyXStepsPanel.setLayout(new GridBagLayout());
				
					GridBagConstraints everyXStepsPanelConstraints = new GridBagConstraints();
					
						everyXStepsPanelConstraints.gridx=0;
						everyXStepsPanelConstraints.gridy=0;
							everyXStepsPanelConstraints.gridheight=1;
							everyXStepsPanelConstraints.gridwidth=1;
							everyXStepsPanelConstraints.weightx=0;
							everyXStepsPanelConstraints.weighty=0;
						
					everyXStepsButton = new JRadioButton("every ");
					everyXStepsButton.setBackground(new Color(255,255,255));
					everyXStepsButton.addActionListener(this);
					everyXStepsPanel.add(everyXStepsButton,everyXStepsPanelConstraints);
					// This local group makes the periodic and at-the-end radio buttons exclusive;
					// it is kept alive by the buttons that reference it.
					ButtonGroup dumpButtonGroup = new ButtonGroup();
						dumpButtonGroup.add(everyXStepsButton);
					everyXStepsPanelConstraints.gridx++;
					everyXStepSpinnerModel = new SpinnerNumberModel();
						// The model shows dumpDelta as stored. A DUMP_AT_END value of -1 lies
						// below the model minimum of 1.
						everyXStepSpinnerModel.setValue(new Long(this.dumpDelta));
						everyXStepSpinnerModel.setStepSize(new Long(1));
						everyXStepSpinnerModel.setMinimum(new Long(1));
						everyXStepSpinnerModel.setMaximum(new Long(Long.MAX_VALUE));
						// Changes to this model reach stateChanged, which copies the value into
						// dumpDelta.
						everyXStepSpinnerModel.addChangeListener(this);
					everyXStepsSpinner = new JSpinner();
					everyXStepsSpinner.setModel(everyXStepSpinnerModel);
					everyXStepsSpinner.setSize(100,20);
					everyXStepsSpinner.setValue(new Long(dumpDelta));
					everyXStepsSpinner.setBackground(new Color(255,255,255));
					everyXStepsPanel.add(everyXStepsSpinner,everyXStepsPanelConstraints);		
					
					everyXStepsPanelConstraints.gridx++;
					everyXStepsPanelConstraints.weightx=0.5;
					everyXStepsPanelConstraints.anchor=GridBagConstraints.WEST;
					everyXStepsPanelConstraints.fill=GridBagConstraints.NONE;
					everyXStepsLabel = new JLabel();
					everyXStepsLabel.setText(" timesteps (results in multiple files).");
					everyXStepsLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
					everyXStepsLabel.setBackground(new Color(255,255,255));
					everyXStepsPanel.add(everyXStepsLabel,everyXStepsPanelConstraints);
				dumpStatusSettingsPanel.add(everyXStepsPanel,dumpStatusSettingsPanelConstraints);
				dumpStatusSettingsPanelConstraints.gridy++;
				dumpStatusSettingsPanel.add(Box.createRigidArea(new Dimension(10,10)),dumpStatusSettingsPanelConstraints);
				dumpStatusSettingsPanelConstraints.gridy++;
					
				// ...every x steps-directory panel
				everyXStepDirectoryPanel=new JPanel();
					everyXStepDirectoryPanel.setLayout(new BoxLayout(everyXStepDirectoryPanel,BoxLayout.X_AXIS));
					everyXStepDirectoryPanel.setBackground(Color.WHITE);
					everyXStepDirectoryPanelLabel = new JLabel("      Dump to: ");
					everyXStepDirectoryPanelLabel.setBackground(Color.WHITE);
					everyXStepDirectoryPanel.add(everyXStepDirectoryPanelLabel);
					// The field starts with the stored path, and the OK handler compares it with
					// dumpDeltaPath to detect typing that was not confirmed with Enter.
					this.everyXStepDirectoryTextField = new JTextField(dumpDeltaPath);
					everyXStepDirectoryTextField.addActionListener(this);
					everyXStepDirectoryPanel.add(everyXStepDirectoryTextField);
					everyXStepDirectoryButton = new JButton("Change");
					everyXStepDirectoryPanel.add(everyXStepDirectoryButton);
					everyXStepDirectoryButton.addActionListener(this);
				dumpStatusSettingsPanel.add(everyXStepDirectoryPanel,dumpStatusSettingsPanelConstraints);
				dumpStatusSettingsPanelConstraints.gridy++;
				dumpStatusSettingsPanel.add(Box.createRigidArea(new Dimension(10,20)),dumpStatusSettingsPanelConstraints);
				dumpStatusSettingsPanelConstraints.gridy++;
				
				// at the end
				atTheEndPanel=new JPanel();
					atTheEndPanel.setBackground(new Color(255,255,255));
					atTheEndPanel.setLayout(new GridBagLayout());
											
					GridBagConstraints atTheEndPanelConstraints = new GridBagConstraints();
					
						atTheEndPanelConstraints.gridx=0;
						atTheEndPanelConstraints.gridy=0;
							atTheEndPanelConstraints.gridheight=1;
							atTheEndPanelConstraints.gridwidth=1;
							atTheEndPanelConstraints.weightx=0;
							atTheEndPanelConstraints.weighty=0;
							
					atTheEndButton = new JRadioButton();
					atTheEndButton.setBackground(new Color(255,255,255));
					atTheEndButton.addActionListener(this);
					atTheEndPanel.add(atTheEndButton,atTheEndPanelConstraints);
					dumpButtonGroup.add(atTheEndButton);
					
					atTheEndPanelConstraints.gridx++;
					atTheEndPanelConstraints.weightx=0.5;
					atTheEndPanelConstraints.anchor=GridBagConstraints.WEST;
					atTheEndPanelConstraints.fill=GridBagConstraints.NONE;
					atTheEndLabel = new JLabel();
					atTheEndLabel.setText("When the final simulation step is reached (results in one file).");
					atTheEndLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
					atTheEndLabel.setBackground(new Color(255,255,255));
					atTheEndPanel.add(atTheEndLabel,atTheEndPanelConstraints);
				dumpStatusSettingsPanel.add(atTheEndPanel,dumpStatusSettingsPanelConstraints);
				dumpStatusSettingsPanelConstraints.gridy++;
				dumpStatusSettingsPanel.add(Box.createRigidArea(new Dimension(10,10)),dumpStatusSettingsPanelConstraints);
				dumpStatusSettingsPanelConstraints.gridy++;
					
				// ...at the end-directory panel
				JPanel atTheEndDirectoryPanel=new JPanel();
					atTheEndDirectoryPanel.setLayout(new BoxLayout(atTheEndDirectoryPanel,BoxLayout.X_AXIS));
					atTheEndDirectoryPanel.setBackground(Color.WHITE);
					atTheEndDirectoryPanelLabel = new JLabel("      Dump to: ");
					atTheEndDirectoryPanelLabel.setBackground(Color.WHITE);
					atTheEndDirectoryPanel.add(atTheEndDirectoryPanelLabel);
					// Same role as the periodic path field, but for dumpFinalPath.
					this.atTheEndDirectoryTextField = new JTextField(dumpFinalPath);
					atTheEndDirectoryTextField.addActionListener(this);
					atTheEndDirectoryPanel.add(atTheEndDirectoryTextField);
					atTheEndDirectoryButton = new JButton("Change");
					atTheEndDirectoryPanel.add(atTheEndDirectoryButton);
					atTheEndDirectoryButton.addActionListener(this);
				dumpStatusSettingsPanel.add(atTheEndDirectoryPanel,dumpStatusSettingsPanelConstraints);
				dumpStatusSettingsPanelConstraints.gridy++;
				dumpStatusSettingsPanel.add(Box.createRigidArea(new Dimension(10,10)),dumpStatusSettingsPanelConstraints);
				dumpStatusSettingsPanelConstraints.gridy++;
									
			dumpStatusPanelConstraints.gridy++;
			dumpStatusPanel.add(dumpStatusSettingsPanel,dumpStatusPanelConstraints);
			dumpStatusPanelConstraints.gridy++;
			dumpStatusPanelConstraints.weighty=1;
			dumpStatusPanel.add(Box.createRigidArea(new Dimension(10,0)),dumpStatusPanelConstraints);
			// The mode buttons must be selected before the doClick below, because the handler it
			// triggers reads them to set dumpWithDelta and the enabled states.
			everyXStepsButton.setSelected(dumpWithDelta);
			atTheEndButton.setSelected(!dumpWithDelta);
		
		// Exactly one of the two run buttons is selected, chosen by whether the final step equals
		// RUN_FOREVER.
		runUntilButton.setSelected(!getRunForever());
		untilStoppedButton.setSelected(getRunForever());
		// The box is set to the opposite of dumpStatus, so doClick toggles it to the right state
		// and also fires actionPerformed, which enables or disables every dump control to match
		// the settings.
		dumpStatusActivationCheckBox.setSelected(!dumpStatus);
		dumpStatusActivationCheckBox.doClick();
		
		/************************/
		/**    OK/CANCEL BOX   **/
		/************************/
		FlowLayout okCancelPanelLayout = new FlowLayout();
		okCancelPanelLayout.setAlignment(FlowLayout.RIGHT);
		JPanel okCancelPanel=new JPanel();
		okCancelPanel.setLayout(okCancelPanelLayout);
		okButton=new JButton("OK");
		okButton.addActionListener(this);
		cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(this);
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);
		okCancelPanel.setBackground(Color.WHITE);
		gui.getContentPane().add(okCancelPanel,new GridBagConstraints(0,4,3,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,5,15),0,0));
		
		// make the frame's size dependant of the screen resolution
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On screens of at least 800x600 the dialog is its preferred size plus a margin; smaller
		// screens get the full screen size. For example, a preferred size of 480x380 on a
		// 1280x1024 screen gives 490x410, and a 640x480 screen gives 640x480.
		mySize=new Dimension(screenSize.width<800?screenSize.width:gui.getPreferredSize().width+10,
				screenSize.height<600?screenSize.height:gui.getPreferredSize().height+30);
		// Centres the dialog. With a 1280x1024 screen and a 490x410 dialog the corner lands at
		// 395,307.
		gui.setLocation(new Point((screenSize.width-mySize.width)/2,
                (screenSize.height-mySize.height)/2));
		gui.setSize(mySize);
		// The call blocks here because the dialog is modal.
		gui.setVisible(true);
				
		// ack is true only when OK passed the path checks. Cancel, or closing the dialog another
		// way, leaves it false.
		return ack;
	}
	
	
	/**
	 * One if-else chain handles every registered source, and each event matches at most one
	 * branch. Path edits change the fields at once, so Cancel needs the backups taken in showGUI.
	 */
	public void actionPerformed(ActionEvent e) {
		// Clicked on the button beside the "Dump to"-Text Field 
		// (every x steps-directory selection) 
		if(e.getSource() == everyXStepDirectoryButton) { 
			// The chooser opens on the stored path; cancelling it leaves both the field and
			// dumpDeltaPath unchanged.
			JFileChooser fc = new JFileChooser();
			File f;
			fc.setSelectedFile(new File(dumpDeltaPath));
			if (fc.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION) {
				f = fc.getSelectedFile();
				if (f != null) {
					// Only an existing regular file needs confirmation; a new name or a directory
					// is taken without asking. JOptionPane.YES_OPTION and OK_OPTION share the same
					// value, so pressing OK in the confirm dialog counts as yes.
					if (f.exists()&&!f.isDirectory()) {
						if (JOptionPane.showConfirmDialog(gui,
								"Do you really want to overwrite "+f.getAbsolutePath()+"?","Overwrite",
								JOptionPane.OK_CANCEL_OPTION)==JOptionPane.YES_OPTION) {
							everyXStepDirectoryTextField.setText(f.getAbsolutePath());
							dumpDeltaPath=f.getAbsolutePath();
						}
						else {
							// On refusal the field is reset to the stored path, so the field and
							// the field value stay in step.
							everyXStepDirectoryTextField.setText(dumpDeltaPath);
						}
					}
					else {
						dumpDeltaPath=f.getAbsolutePath();
						everyXStepDirectoryTextField.setText(f.getAbsolutePath());
					}
				}
			}
		}
		// typed a directory in the "Dump to"-Text Field (every x steps-directory selection)
		else if(e.getSource() == everyXStepDirectoryTextField) { 
			// This branch runs when Enter is pressed in the field, and also synchronously from the
			// OK handler through postActionEvent.
			File f=new File(everyXStepDirectoryTextField.getText());
			if(f==null)
				JOptionPane.showMessageDialog(gui,
						"The selected file is invalid","Invalid File",JOptionPane.ERROR_MESSAGE);
			if (f.exists()&&!f.isDirectory()) {
				if (JOptionPane.showConfirmDialog(gui,
						"Do you really want to overwrite "+f.getAbsolutePath()+"?","Overwrite",
						JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
					everyXStepDirectoryTextField.setText(dumpDeltaPath);

				}
				else {
					everyXStepDirectoryTextField.setText(f.getAbsolutePath());
					dumpDeltaPath=f.getAbsolutePath();
				}
			}
			else {
				// A path that is new or names a directory is stored as typed, not as an absolute
				// path, unlike the chooser and overwrite branches.
				dumpDeltaPath=everyXStepDirectoryTextField.getText();
			}
		}
		// Clicked on the button beside the "Dump to"-Text Field 
		// (at the end-directory selection) 
		else if(e.getSource() == atTheEndDirectoryButton) { 
			JFileChooser fc = new JFileChooser();
			File f;
			// Mirrors the periodic chooser branch but updates dumpFinalPath and its text field.
			fc.setSelectedFile(new File(dumpFinalPath));
			if (fc.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION) {
				f = fc.getSelectedFile();
				if (f != null) {
					// The nested if-else without braces binds as the indentation shows: the else
					// after the confirm belongs to the confirm check, and the outer else covers
					// new files and directories.
					if (f.exists()&&!f.isDirectory()) 
						if (JOptionPane.showConfirmDialog(gui,
								"Do you really want to overwrite "+f.getAbsolutePath()+"?","Overwrite",
								JOptionPane.OK_CANCEL_OPTION)==JOptionPane.YES_OPTION) {
							atTheEndDirectoryTextField.setText(f.getAbsolutePath());
							dumpFinalPath=f.getAbsolutePath();
						}
						else
							atTheEndDirectoryTextField.setText(dumpFinalPath);
					else {
						dumpFinalPath=f.getAbsolutePath();
						atTheEndDirectoryTextField.setText(f.getAbsolutePath());
					}
				}
			}				
		}
		// typed a directory in the "Dump to"-Text Field (at the end-directory selection)
		else if(e.getSource() == atTheEndDirectoryTextField) { 
			// Mirrors the periodic text-field branch for dumpFinalPath, including storing a new
			// name as typed.
			File f=new File(atTheEndDirectoryTextField.getText());
			if(f==null)
				JOptionPane.showMessageDialog(gui,
						"The selected file is invalid","Invalid File",JOptionPane.ERROR_MESSAGE);
			if (f.exists()&&!f.isDirectory()) {
				if (JOptionPane.showConfirmDialog(gui,
						"Do you really want to overwrite "+f.getAbsolutePath()+"?","Overwrite",
						JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
					atTheEndDirectoryTextField.setText(f.getAbsolutePath());
					dumpFinalPath=f.getAbsolutePath();
				}
				else {
					atTheEndDirectoryTextField.setText(dumpFinalPath);
				}
			}
			else {
				dumpFinalPath=atTheEndDirectoryTextField.getText();
			}
		}
		// made a choice of an option in the snapshot settings
		else if((e.getSource() == dumpStatusActivationCheckBox)||
				(e.getSource() == everyXStepsButton)||
				(e.getSource() == atTheEndButton)) {
			// Both flags come from the widgets, so this branch keeps the fields in step with the
			// check box and mode buttons. Periodic controls are enabled only when dumping is on
			// and the at-the-end button is not selected; final-path controls only when dumping is
			// on and at-the-end is selected.
			dumpStatus=dumpStatusActivationCheckBox.isSelected();
			dumpWithDelta=everyXStepsButton.isSelected();
			everyXStepDirectoryButton.setEnabled(dumpStatusActivationCheckBox.isSelected()&&
					!atTheEndButton.isSelected());
			everyXStepDirectoryPanel.setEnabled(dumpStatusActivationCheckBox.isSelected()&&
					!atTheEndButton.isSelected());
			everyXStepDirectoryPanelLabel.setEnabled(dumpStatusActivationCheckBox.isSelected()&&
					!atTheEndButton.isSelected());
			everyXStepDirectoryTextField.setEnabled(dumpStatusActivationCheckBox.isSelected()&&
					!atTheEndButton.isSelected());
			everyXStepsButton.setEnabled(dumpStatusActivationCheckBox.isSelected());
			
			everyXStepsLabel.setEnabled(dumpStatusActivationCheckBox.isSelected());
			everyXStepsSpinner.setEnabled(dumpStatusActivationCheckBox.isSelected()&&
					!atTheEndButton.isSelected());
			atTheEndButton.setEnabled(dumpStatusActivationCheckBox.isSelected());
			atTheEndDirectoryTextField.setEnabled(dumpStatusActivationCheckBox.isSelected()&&
					atTheEndButton.isSelected());
			atTheEndDirectoryButton.setEnabled(dumpStatusActivationCheckBox.isSelected()&&
					atTheEndButton.isSelected());
			atTheEndDirectoryPanelLabel.setEnabled(dumpStatusActivationCheckBox.isSelected()&&
					atTheEndButton.isSelected());
			atTheEndLabel.setEnabled(dumpStatusActivationCheckBox.isSelected());			
		}
		// clicked on the radio button which leads to running forever
		else if(e.getSource() == untilStoppedButton) {			
			// Running until stopped disables the step spinner, so its value no longer changes
			// finalSimulationStep through stateChanged.
			runUntilSpinner.setEnabled(!untilStoppedButton.isSelected());
			if(untilStoppedButton.isSelected()) {
				this.finalSimulationStep=RuntimeSettings.RUN_FOREVER;
			}
		}
		// clicked on the radio button which leads to running until a specified timestep
		else if(e.getSource() == runUntilButton) {
			// Selecting run-until re-enables the spinner and takes the final step from it.
			runUntilSpinner.setEnabled(runUntilButton.isSelected());
			// Inside the button group a click leaves the button selected, so the usual result is
			// the spinner branch. With current 10 and a spinner value of 40, finalSimulationStep
			// becomes 50.
			if(!runUntilButton.isSelected()) {
				this.finalSimulationStep=RuntimeSettings.RUN_FOREVER;
			}
			else
				this.finalSimulationStep=this.currentSimulationStep+(Long)runUntilSpinner.getValue();
		}
		// OK-Button was pressed
		else if(e.getSource()==okButton) {
			// A path typed without Enter is taken as Enter would take it.
			if(!everyXStepDirectoryTextField.getText().equals(dumpDeltaPath))
				everyXStepDirectoryTextField.postActionEvent();
			if(!atTheEndDirectoryTextField.getText().equals(dumpFinalPath))
				atTheEndDirectoryTextField.postActionEvent();
			// Paths are checked only when dumping is on, and only the path of the chosen mode; the
			// other may stay invalid.
			if(dumpStatus) {
				boolean invalidPath=false;
				if (dumpWithDelta) {
					try {
						File f=new File(dumpDeltaPath);
						// A bare name such as "dump.txt" has no parent, so getParent returns null
						// and the File constructor throws NullPointerException, which the catch
						// turns into an invalid path.
						File dir=new File(f.getParent());
						// The path passes when its parent folder exists and the path itself is not
						// a directory; the file itself need not exist yet.
						invalidPath=(!dir.exists()||f.isDirectory());
					} catch (Exception inv) {invalidPath=true;}
					if(invalidPath) {
						JOptionPane.showMessageDialog(gui,
								"Dump path for periodical dumps is invalid!","Invalid path",JOptionPane.ERROR_MESSAGE);
						// Returning here keeps the dialog open and ack false, so the user can
						// correct the path or cancel.
						return;
					}
				}
				else {
					try {
						File f=new File(dumpFinalPath);
						File dir=new File(f.getParent());
						invalidPath=!dir.exists()||f.isDirectory();
					} catch (Exception inv) {invalidPath=true;}
					if(invalidPath) {
						JOptionPane.showMessageDialog(gui,
								"Dump path for final dump is invalid!","Invalid path",JOptionPane.ERROR_MESSAGE);
						return;
					}
						
				}
			}
			// Only this line sets ack true, and dispose makes the blocked setVisible in showGUI
			// return.
			this.ack=true;
			gui.dispose();
		}
			
		// Cancel-Button was pressed
		else if(e.getSource()==cancelButton) {
			// All seven values are restored, including paths already changed through the chooser
			// or the text fields and steps changed through the spinners.
			this.currentSimulationStep=this.oldcurrentSimulationStep;
			this.finalSimulationStep=this.oldfinalSimulationStep;
			this.dumpStatus=this.olddumpStatus;
			this.dumpWithDelta=this.olddumpWithDelta;
			this.dumpDelta=this.olddumpDelta;
			this.dumpDeltaPath=this.olddumpDeltaPath;
			this.dumpFinalPath=this.olddumpFinalPath;
			this.ack=false;
			gui.dispose();
		}
	}
	
	/**
	 * Both spinner models report here; the current-step value is not changed by either.
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource()==deltaSpinnerModel)
			this.finalSimulationStep=this.currentSimulationStep+(Long)runUntilSpinner.getValue();
		else if(e.getSource()==everyXStepSpinnerModel) {
			// A spinner change writes dumpDelta directly and skips the checks in setDumpDelta. The
			// minimum of 1 keeps 0 out.
			this.dumpDelta=(Long)everyXStepsSpinner.getValue();
		}
	}
	
	public long getCurrentSimulationStep() {
		return this.currentSimulationStep;
	}
	
	/**
	 * The step advances while it is at most the final step. With current 5 and final 5 the call
	 * moves to 6 and returns true; the next call returns false and leaves 6.
	 */
	public boolean incrementCurrentSimulationStep() {
		if(this.finalSimulationStep<this.currentSimulationStep)
			return false;
		this.currentSimulationStep++;
		return true;
	}
	
	public long getFinalSimulationStep() {
		return this.finalSimulationStep;
	}
	
	public void setFinalSimulationStep(long finalSimulationStep) {
		// Zero and negative values are ignored silently, while RUN_FOREVER, being positive, is
		// accepted.
		if(finalSimulationStep>0)
			this.finalSimulationStep=finalSimulationStep;
	}
	public long getDumpDelta() {
		return this.dumpDelta;
	}
	
	/**
	 * Pass DUMP_AT_END as argument to dump only at the end of the
	 * simulation (to just one file)
	 */
	public void setDumpDelta(long dumpDelta) {
		// A rejected value, such as 0 or -2, leaves the old delta in place. dumpWithDelta is not
		// changed here and must be set separately with setDumpWithDelta.
		if((dumpDelta>0)||(dumpDelta==RuntimeSettings.DUMP_AT_END))
			this.dumpDelta=dumpDelta;
	}
	
	/**
	 * True only for the exact RUN_FOREVER value; any other final step, however large, counts as a
	 * bounded run.
	 */
	public boolean getRunForever() {
		if(this.finalSimulationStep==RuntimeSettings.RUN_FOREVER)
			return true;
		else
			return false;
	}
	
	/**
	 * Note that this method only distinguishes whether
	 * RUN_FOREVER is true or false. If you pass "true",
	 * then RUN_FOREVER will be set.
	 * Use setFinalSimulationStep() for a
	 * more fine-grained time setting.
	 */
	public void setRunForever(boolean b) {
		// With false the final step equals the current one, so incrementCurrentSimulationStep
		// allows exactly one more step: from 7 it moves to 8 and then refuses.
		if(b)
			this.finalSimulationStep=RuntimeSettings.RUN_FOREVER;
		else
			this.finalSimulationStep=this.currentSimulationStep;
	}
	
	public boolean getDumpStatus() {
		return this.dumpStatus;
	}
	public void setDumpStatus(boolean dumpStatus) {
		this.dumpStatus=dumpStatus;
	}
	
	public String getDumpDeltaPath() {
		return this.dumpDeltaPath;
	}
	
	public void setDumpDeltaPath(String dumpDeltaPath) {
		this.dumpDeltaPath=dumpDeltaPath;
	}
	
	public String getDumpFinalPath() {
		return this.dumpFinalPath;
	}
	
	public void setDumpFinalPath(String dumpFinalPath) {
		this.dumpFinalPath=dumpFinalPath;
	}
	/**
	 * Generates a dumpPath by taking the proper setting
	 * depending on whether the user wants to dump every x steps
	 * or only at the end, tokenizing the given filename at the "."
	 * and inserting the current simulation step between name and ending.
	 * @return the generated path, or null if the configured path is a directory
	 */
	public String getCurrentDumpPath() {
		// The path of the chosen mode is used; null is returned when that path is a directory.
		String result=null;
		File f;
		if (this.dumpWithDelta)
			f=new File(this.dumpDeltaPath);
		else
			f=new File(this.dumpFinalPath);
		if(!f.isDirectory()) {
			String fullName=f.getName();
			String name="";
			String ending="";
			// Only the last dot-separated token is kept as the ending, and earlier tokens are
			// joined with their dots. "run.log" at step 42 gives "run0000000000000000042.log",
			// while "a.b.txt" gives "a.b0000000000000000042.txt". StringTokenizer
			// skips empty tokens, so leading or doubled dots are dropped.
			StringTokenizer st=new StringTokenizer(fullName,".");
			// A name without a dot, or with only one token, is kept whole and gets no ending.
			if (st.countTokens()>1) {
				int tokenCount=st.countTokens();
				for(int i=0;i<tokenCount-1;i++) {
					name=name+(i>0?".":"")+st.nextToken();
				}
				ending="."+st.nextToken();
			}
			else
				name=fullName;
			String counter="";
			String counterRaw=new Long(this.currentSimulationStep).toString();
			// The step is left-padded with zeros to 19 digits, the length of Long.MAX_VALUE, so
			// names sort in step order. Step 7 becomes "0000000000000000007".
			int totalLength=new Long(Long.MAX_VALUE).toString().length();
			int myLength=counterRaw.length();
			for (int i=0;i<(totalLength-myLength);i++) {
				counter=counter+"0";
			}
			counter=counter+counterRaw;
			// The name is rebuilt in the parent folder of the configured path with the platform
			// separator, and the step number goes between the name and its ending.
			result=f.getParent()+File.separator+name+counter+ending;
			return result;
		}
			
		return result;
	}
		
	public boolean isDumpWithDelta() {
		return dumpWithDelta;
	}

	public void setDumpWithDelta(boolean dumpWithDelta) {
		this.dumpWithDelta = dumpWithDelta;
	}
	
	/**
	 * Convenience method for checking if
	 * a dump has anything to do right now
	 */
	public boolean dumpNow() {
		// Nothing is due while dumping is off. In periodic mode only the divisibility test
		// decides, and the final-step test is skipped.
		if (this.dumpStatus) {
			if(this.dumpWithDelta) {
				// With a delta of 10, steps 0, 10, 20 and so on give true.
				if(this.currentSimulationStep%this.dumpDelta==0)
					return true;
				else
					return false;
			}
			// In single-dump mode the dump is due only when the current step equals the final
			// step, which never happens under RUN_FOREVER unless the step reaches that value.
			if(this.currentSimulationStep==this.finalSimulationStep)
				return true;
		}
		return false;
	}
	 ///////////////////////////////////////////
	 /**  provisorische Testmethode   **/
	 public static void main(String[] args) {
		// Opens the dialog with default settings and no parent, then prints every setting whether
		// OK or Cancel was used.
		RuntimeSettings s=new RuntimeSettings();
		s.showGUI(null);
		System.out.print("Current Simulation Step: ");
			System.out.println(s.getCurrentSimulationStep());
		System.out.print("Run Forever: ");
			System.out.println(s.getRunForever());
		System.out.print("Final Simulation Step: ");
			System.out.println(s.getFinalSimulationStep());
		System.out.print("Dump Status: ");
			System.out.println(s.getDumpStatus());
		System.out.print("Dump delta: ");
			System.out.println(s.getDumpDelta());
		System.out.print("Path for dump deltas: ");
			System.out.println(s.getDumpDeltaPath());
		System.out.print("Path for final dumps: ");
			System.out.println(s.getDumpFinalPath());
		System.out.print("Current Path: ");
			// Prints the generated name for the current step, or null when the chosen path is a
			// directory.
			System.out.println(s.getCurrentDumpPath());				
	}
		
	 
}
