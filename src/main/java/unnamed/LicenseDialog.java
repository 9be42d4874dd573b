/*
 * Window-modal dialog that offers to buy or register a license, and to start a trial while the
 * license state is community-evaluable. createContentPane lays out a logo and info labels in a
 * grid, and createButtons adds matching action buttons. Each @ActionBinding method does its action
 * and then hides the dialog. apply returns CLOSE whatever the state.
 */
package unnamed;

import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Window;

public final class LicenseDialog extends BaseDialog {
    @Override
    public Node createContentPane() {
        GridPane buyGrid = GridLayout.gaps(new GridPane(), 0.0, 0.0);
        buyGrid = GridLayout.padding(buyGrid, 10);
        buyGrid = GridLayout.add(buyGrid, this.getRx().iconFor("logo"), "0,0,0,2,c,c");
        buyGrid = GridLayout.add(buyGrid, this.getRx().createLabel("info"), "1,0,l,c");
        // The trial label and the startTrial button use the same check, so either both appear or
        // neither does.
        if (this.isTrialLicense()) {
            GridLayout.add(buyGrid, this.getRx().createLabel("infoTrial"), "1,1,l,c");
        }

        return (Node) buyGrid;
    }

    @Override
    public void createButtons() {
        this.addActionButton("purchaseLicense");
        this.addActionButton("registerLicense");
        if (this.isTrialLicense()) {
            this.addActionButton("startTrial");
        }

        this.addCloseButton();
    }

    @ActionBinding
    public final void purchaseLicense() {
        BrowserLauncher.openUrl(this.getDialogPane().getScene(), this.getRx().getString("buy.url"));
        this.hide();
    }

    @ActionBinding
    public final void registerLicense() {
        // The registration dialog is given this dialog's scene, and showDialog is called before
        // this dialog hides.
        LicenseRegistrationDialog registrationDialog = new LicenseRegistrationDialog(this.getDialogPane().getScene(), false);
        registrationDialog.showDialog();
        this.hide();
    }

    @ActionBinding
    public final void startTrial() {
        LicenseInfo.getLicenseHolder().startTrial();
        // The notification is tied to the owner window's scene, not the dialog pane's scene that
        // the other actions use.
        this.getRx().showNotification(this.getOwner().getScene(), "licensingProTrialActivated");
        this.hide();
    }

    @Override
    public DialogResult apply() {
        return DialogResult.CLOSE;
    }

    private boolean isTrialLicense() {
        // Any state other than a CommunityEvaluableState, null included, gives false.
        return LicenseInfo.INSTANCE.getLicenseState() instanceof CommunityEvaluableState;
    }

    public LicenseDialog(Window owner) {
        super(owner, Modality.WINDOW_MODAL);
    }
}
