/*
 * Wraps an upstream flow so that each collection sends its values through a ConfigFilterCollector
 * built around the downstream collector, without changing the upstream itself.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import analytics.model.SdkConfig;

public final class MappedFlow implements Flow<SdkConfig> {
    public final Flow upstream;

    public MappedFlow(Flow flow) {
        this.upstream = flow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // A new wrapper is built on every collect call, so concurrent collectors never share
        // wrapper state.
        Object result = this.upstream.collect(new ConfigFilterCollector(flowCollector), continuation);
        // When upstream suspends, the suspension marker is passed up so the coroutine resumes
        // later. Otherwise collection has finished and Unit is returned.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
