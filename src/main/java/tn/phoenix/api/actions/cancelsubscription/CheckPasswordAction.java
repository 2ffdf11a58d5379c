/*
 * Cancel-billing request whose stage is fixed to checkPassword, which satisfies the base class's
 * null check.
 */
package tn.phoenix.api.actions.cancelsubscription;

public class CheckPasswordAction extends BaseCancelBillingAction {

    public CheckPasswordAction(String password) {
        super(password);
        stage = "checkPassword";
    }
}
