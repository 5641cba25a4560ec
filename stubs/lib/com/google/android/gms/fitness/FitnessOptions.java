/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it, no more. */
package com.google.android.gms.fitness;

import android.os.Bundle;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;
import java.util.ArrayList;
import java.util.List;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_WRITE = 1;
    private final List<Scope> scopes;

    private FitnessOptions(List<Scope> scopes) { this.scopes = scopes; }

    public static Builder builder() { return new Builder(); }

    @Override public int getExtensionType() { return FITNESS; }
    @Override public Bundle toBundle() { return new Bundle(); }
    @Override public List<Scope> getImpliedScopes() { return new ArrayList<>(scopes); }

    public static final class Builder {
        private final List<Scope> scopes = new ArrayList<>();

        public Builder addDataType(DataType type, int access) {
            // The data type is ignored and every type yields the activity scope; Google Fit picks
            // the scope from the type's category.
            scopes.add(new Scope("https://www.googleapis.com/auth/fitness.activity." + (access == ACCESS_WRITE ? "write" : "read")));
            return this;
        }

        public FitnessOptions build() { return new FitnessOptions(scopes); }
    }
}
