// What the data-binding compiler generates into an app whose binding adapters are all static: the
// empty component interface that the androidx.databinding runtime is compiled against.
package androidx.databinding;

public interface DataBindingComponent {
}
