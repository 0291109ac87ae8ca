package uk.co.calnono.auth.pf.plugins.uid.client;

import lombok.Value;

/**
 * Body of a successful answer of the personal-id evaluation API.
 */
@Value
public class PersonalIdEvaluation {

    String uid;
}
