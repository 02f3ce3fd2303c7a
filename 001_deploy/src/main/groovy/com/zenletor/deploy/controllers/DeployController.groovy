/*
 * Exposes one POST endpoint that passes the JSON request body and a driver from GetDriver to the
 * arguments service to run a deployment. It then maps the outcome to an HTTP status: known
 * exceptions become 400 or 424 responses, a true result becomes 200 after a fixed wait, and
 * anything else becomes 500.
 */
package com.zenletor.deploy.controllers

import com.zenletor.deploy.dto.Arguments
import com.zenletor.deploy.exceptions.ArgumentSetupException
import com.zenletor.deploy.exceptions.DeployException
import com.zenletor.deploy.exceptions.VersionException
import com.zenletor.deploy.serviceI.impl.ArgumentsServiceImpl
import com.zenletor.deploy.util.GetDriver

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.bind.annotation.RestController

@CrossOrigin(origins = "*")
@RestController
@RequestMapping(value = "/crew/deployment/tool/api/v1")
class DeployController {

    @Autowired
    ArgumentsServiceImpl argsServ
    /**
     * Created once per controller instance, so all requests handled by the controller share this
     * GetDriver.
     */
    GetDriver getDriver = new GetDriver()



    @CrossOrigin(origins = "*")
    @RequestMapping(value = "/deploy")
    @PostMapping(produces = "application/json", consumes = "application/json")
    @ResponseBody
    ResponseEntity<String> sendArgs(@RequestBody Arguments args) {

        // Stays null unless startDeploy returns; null and false are both falsy in Groovy, so
        // either one leads to the 500 response below.
        Boolean deploy = null

        try {
            deploy=argsServ.startDeploy(args,getDriver.get_driver())
        } catch(ArgumentSetupException | DeployException | VersionException e) {
            // Each caught type returns at once, so control reaches the wait only when no exception
            // was thrown.
            if (e instanceof ArgumentSetupException) {
                return new ResponseEntity<>("Error with arguments, please give proper input",
                        HttpStatus.BAD_REQUEST)
            }
            if (e instanceof DeployException) {
                return new ResponseEntity<>("Error during deployment service runtime",
                        HttpStatus.FAILED_DEPENDENCY)
            }
            if (e instanceof VersionException) {
                return new ResponseEntity<>("Error with version, please give a valid version to deploy",
                        HttpStatus.BAD_REQUEST)
            }
        }

        // Holds the request thread for 60 seconds after startDeploy returns and before any status
        // is sent.
        sleep(60000)
        if(deploy) {

            return new ResponseEntity<>("Success", HttpStatus.OK)
        }

        return new ResponseEntity<>("Unknown Error", HttpStatus.INTERNAL_SERVER_ERROR)

    }

}
