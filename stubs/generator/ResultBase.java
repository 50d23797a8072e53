// Stands for the analytics SDK's internal bundle receiver (Google Play services measurement): the callback
// through which the measurement service hands back its answer.
package generator;

import android.os.Bundle;

public abstract class ResultBase
{
    public abstract void setResult(Bundle result);
}
